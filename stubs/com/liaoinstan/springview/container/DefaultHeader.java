// Stand-in for com.liaoinstan.springview.container.DefaultHeader (SpringView library): a plain text header.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DefaultHeader extends BaseHeader {
    private final Context context;
    private TextView textView;

    public DefaultHeader(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // This stub builds a single TextView, while the library's default header inflates a layout
        // with an arrow, a progress bar and a time line.
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (60 * context.getResources().getDisplayMetrics().density)));
        textView.setText("下拉刷新");
        return textView;
    }

    @Override
    public void onPreDrag(View rootView) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onDropAnim(View rootView, int offset) {
    }

    @Override
    public void onLimitDes(View rootView, boolean isUp) {
        textView.setText(isUp ? "下拉刷新" : "松开刷新");
    }

    @Override
    public void onStartAnim() {
        textView.setText("正在刷新");
    }

    @Override
    public void onFinishAnim() {
        textView.setText("下拉刷新");
    }
}
