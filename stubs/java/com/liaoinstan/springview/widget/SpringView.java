// Stand-in for SpringView (com.liaoinstan.springview.widget.SpringView), the pull-to-refresh / load-more layout.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Children in the layout XML, in order: [header], content, [footer]. With three children they are header, content,
 * footer; with two, header and content; with one, just the content. The content (the scrolling view itself, e.g. the
 * RecyclerView) fills this view; the header sits above it and the footer below it, both hidden until pulled into
 * sight. Pulling down at the content's top past the header's height calls onRefresh, pulling up at its end past the
 * footer's height calls onLoadmore; the header or footer then stays shown until onFinishFreshAndLoad().
 */
public class SpringView extends ViewGroup {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private View header, content, footer;
    private OnFreshListener listener;
    private final int touchSlop;
    private float downY;
    /** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
    private int pulling;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void onFinishFreshAndLoad() {
        scrollTo(0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        header = count > 1 ? getChildAt(0) : null;
        content = getChildAt(count > 1 ? 1 : 0);
        footer = count > 2 ? getChildAt(2) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int height = child == content ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().height);
            child.measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (header != null) header.layout(0, -header.getMeasuredHeight(), width, 0);
        if (content != null) content.layout(0, 0, width, height);
        if (footer != null) footer.layout(0, height, width, height + footer.getMeasuredHeight());
    }

    private int pullDirection(float dy) {
        if (getScrollY() != 0 || content == null) return 0;
        if (dy > touchSlop && header != null && !content.canScrollVertically(-1)) return 1;
        if (dy < -touchSlop && footer != null && !content.canScrollVertically(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            pulling = pullDirection(ev.getY() - downY);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pulling == 0) pulling = pullDirection(dy);
                if (pulling != 0) scrollTo(0, (int) -(pulling > 0 ? Math.max(0, dy) : Math.min(0, dy)) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != 0) release();
                pulling = 0;
                break;
        }
        return true;
    }

    private void release() {
        int y = getScrollY();
        if (pulling > 0 && -y >= header.getHeight()) {
            scrollTo(0, -header.getHeight());
            if (listener != null) listener.onRefresh();
        } else if (pulling < 0 && y >= footer.getHeight()) {
            scrollTo(0, footer.getHeight());
            if (listener != null) listener.onLoadmore();
        } else {
            scrollTo(0, 0);
        }
    }
}
