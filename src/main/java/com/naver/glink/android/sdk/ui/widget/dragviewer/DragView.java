package com.naver.glink.android.sdk.ui.widget.dragviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.ui.viewer.holder.PhotoHolder;
import com.naver.glink.android.sdk.util.EventBus;

/**
 * Root of a viewer page. While the page is not zoomed in, a vertical drag moves the page with the
 * finger and posts DRAGGING; the release puts it back and posts IDLE.
 */
public class DragView extends FrameLayout implements PhotoHolder.ScaleListener {

    public enum DragState {
        IDLE, DRAGGING
    }

    public static class DragStateEvent {
        public final DragState state;

        public DragStateEvent(DragState state) {
            this.state = state;
        }
    }

    private final int touchSlop;
    /**
     * 1 means not zoomed in. PhotoHolder reports changes through onScaleChanged.
     */
    private float scale = 1f;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The device's scaled slop in pixels: movement up to this distance is not yet a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onScaleChanged(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, because moving this view moves its local coordinates too.
                downX = event.getRawX();
                downY = event.getRawY();
                // Every gesture starts out not dragging.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfVertical(event);
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child, which receives ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has noted where it went down. Taken, so the moves of a
                // touch that no child took come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfVertical(event);
                if (dragging) {
                    // For example, a finger 120 px below its down point moves the page 120 px
                    // down.
                    setTranslationY(event.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag, such as a tap, posts nothing.
                if (dragging) {
                    dragging = false;
                    // The page goes back to where it started.
                    setTranslationY(0);
                    EventBus.post(new DragStateEvent(DragState.IDLE));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A drag starts only while not zoomed in, once the finger has gone past the touch slop more
     * vertically than horizontally.
     */
    private void startDragIfVertical(MotionEvent event) {
        float dx = Math.abs(event.getRawX() - downX);
        float dy = Math.abs(event.getRawY() - downY);
        // With a slop of 24: dy 30 and dx 10 starts a drag, while dy 30 and dx 40 or dy 20 does
        // not. A scale above 1 means zoomed in, where no drag starts.
        if (dragging || scale > 1f || dy <= touchSlop || dy <= dx) {
            return;
        }
        dragging = true;
        // The pager above must not take this drag over.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        EventBus.post(new DragStateEvent(DragState.DRAGGING));
    }
}
