/*
 * Immutable joystick reading: an id, x and y position, and per-axis min and max, set once.
 */
package com.zeemote.zc.event;

/**
 * Stand-in for the Zeemote SDK's joystick event: a stick's raw position and its range.
 */
public class JoystickEvent {
    private final int joystickId;
    private final int x;
    private final int y;
    private final int minX;
    private final int maxX;
    private final int minY;
    private final int maxY;

    public JoystickEvent(int joystickId, int x, int y, int minX, int maxX, int minY, int maxY) {
        this.joystickId = joystickId;
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public int getJoystickID() {
        return joystickId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getMinX() {
        return minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }
}
