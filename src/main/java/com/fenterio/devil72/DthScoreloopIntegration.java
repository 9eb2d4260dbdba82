/*
 * Stands in for a score and achievement service with static entry points for setup, exit, terms,
 * dashboard, achievements and score submission. Each method returns at once and ignores its
 * arguments, so calls have no effect in any order.
 */
package com.fenterio.devil72;

import android.app.Activity;
import android.content.Context;

public class DthScoreloopIntegration {

    public static void init(Context context) {
        return;
    }

    public static void exit() {
        return;
    }

    public static void askUserToAcceptTermsOfService(Activity activity) {
        return;
    }

    public static void openDashboard() {
        return;
    }

    public static void unlockAchievement(String achievementID) {
        return;
    }

    public static void submitScore(int point, int level, int mode) {
        return;
    }
}
