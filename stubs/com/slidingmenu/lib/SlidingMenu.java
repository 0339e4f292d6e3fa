// Stand-in for the SlidingMenu library (com.slidingmenu.lib is not served by any registry): a side
// menu that lies behind the content. toggle() slides the content aside to show the menu, or back.
// A drag to the right opens it and a drag to the left closes it; setTouchModeAbove(1) lets the
// drag start anywhere on the content, 0 only at its left margin.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;
    private boolean menuShowing;
    private int touchMode;
    private float downX;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        menuShowing = !menuShowing;
        behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
        above.setTranslationX(menuShowing ? getWidth() * 4 / 5 : 0);
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            tracking = menuShowing || touchMode == 1 || downX < margin;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            return tracking && (menuShowing ? dx < -touchSlop : dx > touchSlop);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && tracking) {
            float dx = ev.getX() - downX;
            if (menuShowing ? dx < -touchSlop : dx > touchSlop) {
                toggle();
            }
            tracking = false;
            return true;
        }
        return tracking;
    }
}
