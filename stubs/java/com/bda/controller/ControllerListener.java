package com.bda.controller;

/**
 * Stand-in for the MOGA controller SDK's listener: what a connected controller sends.
 */
public interface ControllerListener {
    public void onKeyEvent(KeyEvent event);

    public void onMotionEvent(MotionEvent event);

    public void onStateEvent(StateEvent event);
}
