package com.zeemote.zc.event;

/**
 * Stand-in for the Zeemote SDK's joystick listener.
 */
public interface IJoystickListener {
    public void joystickMoved(JoystickEvent event);
}
