package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * While not interceptable, a touch that starts outside the touchable views is not consumed, so it
 * goes on to the views that lie below this layout.
 */
public class TouchInterceptLayout extends FrameLayout {

    /**
     * True by default, so every touch is handled as in a plain FrameLayout.
     */
    private boolean interceptable = true;
    private final List<View> touchableViews = new ArrayList<View>();

    public TouchInterceptLayout(Context context) {
        super(context);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptable(boolean interceptable) {
        this.interceptable = interceptable;
    }

    public void addTouchableView(View view) {
        // null and repeated views are ignored, so each view is checked once.
        if (view != null && !touchableViews.contains(view)) {
            touchableViews.add(view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Later events of a gesture only arrive when its down event was taken.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !interceptable && !isOnTouchableView(ev)) {
            // Returning false on the down event leaves the whole gesture to the views below.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnTouchableView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : touchableViews) {
            // Hidden views do not count, including views inside a hidden ancestor.
            if (view.isShown()) {
                view.getDrawingRect(rect);
                // The drawing rect is in the view's own coordinates. Offsetting it puts it in this
                // layout's coordinates, the same ones getX and getY use.
                offsetDescendantRectToMyCoords(view, rect);
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    return true;
                }
            }
        }
        return false;
    }
}
