/*
 * Gesture callbacks that turn a mostly horizontal fling into a left or right swipe action, which
 * subclasses implement.
 */
package com.alvemex.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A vertical travel of more than 100 px means no swipe: no action runs and false is
            // returned.
            if (Math.abs(e1.getY() - e2.getY()) > 100) // diagonal movement
            {
                return false;
            }
            // A leftward move with non-trivial horizontal speed counts as a left swipe, e.g. a
            // fling from x=300 to x=120 calls swipeLeftAction.
            if (e1.getX() - e2.getX() > 0.1f && Math.abs(velocityX) > 0.1f) {
                swipeLeftAction();
            } else if (e2.getX() - e1.getX() > 0.1f && Math.abs(velocityX) > 0.1f) {
                swipeRightAction();
            }
        } catch (Exception e) {
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public abstract void swipeRightAction();
    public abstract void swipeLeftAction();
}
