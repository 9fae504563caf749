/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), which no package registry here
 * serves. Only what the app calls.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row of two children: the second (the main row) lies over the first (the hidden actions, at
 * the left edge). A swipe to the right, or open(), slides the main row aside to reveal them; a
 * swipe back, or close(), covers them again. The listener hears of the swipes only.
 */
public class SwipeRevealLayout extends ViewGroup {

    private final int touchSlop;
    private SimpleSwipeListener swipeListener;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downTranslation;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static class SimpleSwipeListener {

        public void onClosed(SwipeRevealLayout view) {
        }

        public void onOpened(SwipeRevealLayout view) {
        }

        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    public void setSwipeListener(SimpleSwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean animation) {
        opened = true;
        slideMainView(animation);
    }

    public void close(boolean animation) {
        opened = false;
        slideMainView(animation);
    }

    private View mainView() {
        return getChildAt(1);
    }

    private int revealWidth() {
        return getChildAt(0).getWidth();
    }

    private void slideMainView(boolean animation) {
        float target = opened ? revealWidth() : 0;
        mainView().animate().cancel();
        if (animation) {
            mainView().animate().translationX(target);
        } else {
            mainView().setTranslationX(target);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // children that match the parent take its final size
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int childWidth = params.width == LayoutParams.MATCH_PARENT ? width : child.getMeasuredWidth();
            int childHeight = params.height == LayoutParams.MATCH_PARENT ? height : child.getMeasuredHeight();
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        if (!dragging) {
            slideMainView(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTranslation = mainView().getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfHorizontal(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTranslation = mainView().getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(event);
                if (dragging) {
                    float translation = Math.max(0, Math.min(revealWidth(), downTranslation + event.getX() - downX));
                    mainView().setTranslationX(translation);
                    if (swipeListener != null && revealWidth() > 0) {
                        swipeListener.onSlide(this, translation / revealWidth());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean wasOpened = opened;
                    opened = mainView().getTranslationX() > revealWidth() / 2f;
                    slideMainView(true);
                    if (swipeListener != null && opened != wasOpened) {
                        if (opened) {
                            swipeListener.onOpened(this);
                        } else {
                            swipeListener.onClosed(this);
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDragIfHorizontal(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
