package com.zalleria.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Moves the touched view with one finger and scales it with a two-finger pinch.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Set on each touch, because the scale callback gets only the detector and must know which
     * view to scale.
     */
    private View view;
    private float lastX;
    private float lastY;
    /**
     * False makes the next single-finger move only record its position, so the view does not jump
     * by the distance the finger travelled during a pinch.
     */
    private boolean dragging;

    public MultiTouchListener(Context context) {
        this.scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale compounds and has no bounds: 1.5 times a factor of 1.2 gives 1.8. Both
                // axes get it, so the aspect ratio is kept.
                float scale = view.getScaleX() * detector.getScaleFactor();
                view.setScaleX(scale);
                view.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.view = view;

        // In the parent's coordinates the fingers keep their place while the view moves or
        // scales under them.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        this.scaleGestureDetector.onTouchEvent(parentEvent);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.dragging = true;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A pinch stops the drag; it goes on from the next move of the finger left down.
            this.dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            if (this.dragging) {
                view.setTranslationX(view.getTranslationX() + parentEvent.getX() - this.lastX);
                view.setTranslationY(view.getTranslationY() + parentEvent.getY() - this.lastY);
            }
            this.dragging = true;
        }
        this.lastX = parentEvent.getX();
        this.lastY = parentEvent.getY();
        // Only the copy is recycled; the original event still belongs to the caller.
        parentEvent.recycle();
        // Returning true claims the gesture, so the later moves and pointers reach this listener.
        return true;
    }
}
