/*
 * Receives a pointer's touch down, move, up and cancel events.
 */
package com.calrivio;

public interface TouchListener {
    boolean onTouchDown(TouchEvent event);

    void onTouchMove(TouchEvent event);

    void onTouchUp(TouchEvent event);

    void onTouchCancel(TouchEvent event);
}
