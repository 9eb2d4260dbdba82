package com.zeemote.zc.event;

/**
 * Stand-in for the Zeemote SDK's button listener.
 */
public interface IButtonListener {
    public void buttonPressed(ButtonEvent event);

    public void buttonReleased(ButtonEvent event);
}
