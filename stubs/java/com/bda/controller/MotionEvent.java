package com.bda.controller;

/**
 * Stand-in for the MOGA controller SDK's motion event: the left stick's position, each axis from
 * -1 to 1 with down positive, as Android's MotionEvent gives the same axes.
 */
public final class MotionEvent {
    public static final int AXIS_X = android.view.MotionEvent.AXIS_X;
    public static final int AXIS_Y = android.view.MotionEvent.AXIS_Y;

    private final float x;
    private final float y;

    public MotionEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The value of AXIS_X or AXIS_Y; 0 for an axis that the stand-in does not have. */
    public float getAxisValue(int axis) {
        switch (axis) {
            case AXIS_X: return x;
            case AXIS_Y: return y;
            default: return 0;
        }
    }
}
