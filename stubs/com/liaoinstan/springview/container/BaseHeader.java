// Stand-in for com.liaoinstan.springview.container.BaseHeader (SpringView library): the header a SpringView shows when pulled down.
package com.liaoinstan.springview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHeader {

    /** Returns the header view; it may attach itself to parent and return parent. */
    public abstract View getView(LayoutInflater inflater, ViewGroup parent);

    /** A pull is starting. */
    public abstract void onPreDrag(View rootView);

    /** The content moved; offset is its distance from rest, positive downwards. */
    public abstract void onDropAnim(View rootView, int offset);

    /** The pull crossed the header's height; isUp tells whether the finger was moving up. */
    public abstract void onLimitDes(View rootView, boolean isUp);

    /** Released past the header's height: the refresh runs. */
    public abstract void onStartAnim();

    /** The refresh finished. */
    public abstract void onFinishAnim();
}
