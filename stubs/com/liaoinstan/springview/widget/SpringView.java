// Stand-in for com.liaoinstan.springview.widget.SpringView (SpringView library): a pull-to-refresh / pull-to-load ViewGroup around one content child.
package com.liaoinstan.springview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.liaoinstan.springview.container.BaseFooter;
import com.liaoinstan.springview.container.BaseHeader;

public class SpringView extends ViewGroup {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int SETTLING = 2;
    private static final int WORKING = 3;
    private static final float DRAG_RATE = 0.5f;
    private static final int DURATION = 300;

    private BaseHeader header;
    private BaseFooter footer;
    private View headerView;
    private View footerView;
    private boolean enableHeader = true;
    private boolean enableFooter = true;
    private OnFreshListener listener;

    private final int touchSlop;
    private int state = IDLE;
    private boolean pullingHeader;
    private int offset;
    private float downX;
    private float downY;
    private float dragStartY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseHeader getHeader() {
        return header;
    }

    public void setHeader(BaseHeader header) {
        if (headerView != null) removeView(headerView);
        this.header = header;
        headerView = null;
        if (header != null) {
            int count = getChildCount();
            headerView = attachItemView(header.getView(LayoutInflater.from(getContext()), this), count);
        }
    }

    public BaseFooter getFooter() {
        return footer;
    }

    public void setFooter(BaseFooter footer) {
        if (footerView != null) removeView(footerView);
        this.footer = footer;
        footerView = null;
        if (footer != null) {
            int count = getChildCount();
            footerView = attachItemView(footer.getView(LayoutInflater.from(getContext()), this), count);
        }
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        enableHeader = enable;
        enableFooter = enable;
    }

    public void setEnableHeader(boolean enable) {
        enableHeader = enable;
    }

    public void setEnableFooter(boolean enable) {
        enableFooter = enable;
    }

    /** Puts a shown header or footer back once the refresh or load is done. */
    public void onFinishFreshAndLoad() {
        if (state != WORKING) return;
        if (pullingHeader) {
            if (header != null) header.onFinishAnim();
        } else {
            if (footer != null) footer.onFinishAnim();
        }
        state = SETTLING;
        animateTo(0, false, new Runnable() {
            @Override
            public void run() {
                state = IDLE;
            }
        });
    }

    public void onFinishFresh() {
        onFinishFreshAndLoad();
    }

    protected boolean canPullDown() {
        View content = getContentView();
        return enableHeader && header != null && headerView != null && content != null
                && !content.canScrollVertically(-1);
    }

    protected boolean canPullUp() {
        View content = getContentView();
        return enableFooter && footer != null && footerView != null && content != null
                && !content.canScrollVertically(1);
    }

    // getView may inflate into this view and return it; then the new child is the one it added.
    private View attachItemView(View view, int countBefore) {
        if (view == null) return null;
        if (view == this) return countBefore < getChildCount() ? getChildAt(countBefore) : null;
        if (view.getParent() == null) addView(view);
        return view;
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) return child;
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        View content = getContentView();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            contentWidth = content.getMeasuredWidth();
            contentHeight = content.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(contentWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = Math.max(0, width - horizontalPadding);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding), MeasureSpec.EXACTLY));
        }
        measureItemView(headerView, innerWidth);
        measureItemView(footerView, innerWidth);
    }

    private void measureItemView(View view, int width) {
        if (view == null) return;
        LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return state == IDLE && tryStartDrag(ev);
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                downX = ev.getX();
                downY = ev.getY();
                return state == IDLE && (canPullDown() || canPullUp());
            case MotionEvent.ACTION_MOVE:
                if (state == DRAGGING) {
                    int index = ev.findPointerIndex(activePointerId);
                    if (index >= 0) drag(ev.getY(index));
                } else if (state == IDLE) {
                    tryStartDrag(ev);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (state == DRAGGING) {
                    int index = ev.getActionIndex();
                    activePointerId = ev.getPointerId(index);
                    dragStartY = ev.getY(index) - offset / DRAG_RATE;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (state == DRAGGING) release();
                return true;
            default:
                return true;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) != activePointerId) return;
        int newIndex = index == 0 ? 1 : 0;
        activePointerId = ev.getPointerId(newIndex);
        downX = ev.getX(newIndex);
        downY = ev.getY(newIndex);
        dragStartY = ev.getY(newIndex) - offset / DRAG_RATE;
    }

    private boolean tryStartDrag(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        if (index < 0) return false;
        float y = ev.getY(index);
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX(index) - downX)) return false;
        if (dy > 0 && canPullDown()) {
            pullingHeader = true;
        } else if (dy < 0 && canPullUp()) {
            pullingHeader = false;
        } else {
            return false;
        }
        state = DRAGGING;
        dragStartY = y;
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        if (pullingHeader) {
            header.onPreDrag(headerView);
        } else {
            footer.onPreDrag(footerView);
        }
        return true;
    }

    private void drag(float y) {
        int newOffset = (int) ((y - dragStartY) * DRAG_RATE);
        moveTo(pullingHeader ? Math.max(0, newOffset) : Math.min(0, newOffset), true);
    }

    private int limit() {
        View view = pullingHeader ? headerView : footerView;
        return view == null ? 0 : view.getMeasuredHeight();
    }

    private void moveTo(int newOffset, boolean notify) {
        int old = offset;
        offset = newOffset;
        // Content, header and footer all move together because this view scrolls. This follow
        // style is the only one in the stub; the library also has an overlap type, in which the
        // header stays in place under the moving content.
        scrollTo(0, -newOffset);
        if (!notify) return;
        int limit = limit();
        boolean crossed = state == DRAGGING && (Math.abs(old) < limit) != (Math.abs(newOffset) < limit);
        if (pullingHeader) {
            if (header == null) return;
            header.onDropAnim(headerView, newOffset);
            if (crossed) header.onLimitDes(headerView, newOffset < old);
        } else {
            if (footer == null) return;
            footer.onDropAnim(footerView, newOffset);
            if (crossed) footer.onLimitDes(footerView, newOffset < old);
        }
    }

    private void release() {
        int limit = limit();
        state = SETTLING;
        if (limit > 0 && Math.abs(offset) >= limit && listener != null) {
            animateTo(pullingHeader ? limit : -limit, true, new Runnable() {
                @Override
                public void run() {
                    state = WORKING;
                    if (pullingHeader) {
                        if (header != null) header.onStartAnim();
                        listener.onRefresh();
                    } else {
                        if (footer != null) footer.onStartAnim();
                        listener.onLoadmore();
                    }
                }
            });
        } else {
            animateTo(0, true, new Runnable() {
                @Override
                public void run() {
                    state = IDLE;
                }
            });
        }
    }

    private void animateTo(int target, final boolean notify, final Runnable end) {
        ValueAnimator old = animator;
        animator = null;
        if (old != null) old.cancel();
        final ValueAnimator anim = ValueAnimator.ofInt(offset, target);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == animator) moveTo((Integer) animation.getAnimatedValue(), notify);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) return;
                animator = null;
                end.run();
            }
        });
        animator = anim;
        anim.start();
    }
}
