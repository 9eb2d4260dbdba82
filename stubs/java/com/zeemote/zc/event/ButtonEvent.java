package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

/**
 * Stand-in for the Zeemote SDK's button event: which button of which controller, and the game
 * action that the button stands for.
 */
public class ButtonEvent {
    private final Controller controller;
    private final int buttonId;
    private final int gameAction;

    public ButtonEvent(Controller controller, int buttonId, int gameAction) {
        this.controller = controller;
        this.buttonId = buttonId;
        this.gameAction = gameAction;
    }

    public Controller getController() {
        return controller;
    }

    public int getButtonID() {
        return buttonId;
    }

    public int getButtonGameAction() {
        return gameAction;
    }
}
