/*
 * Reports the store build, which is fixed to BUILD_GOOGLE_PLAY. getVersionInt returns its ordinal,
 * 0, and that value changes if the enum constants are reordered.
 */
package com.fenterio.devil72;

public class DthVersioning {
    public static enum Version {
        BUILD_GOOGLE_PLAY,
        BUILD_TSTORE,
        BUILD_SONY,
    };

    public static Version getVersion(){
        return Version.BUILD_GOOGLE_PLAY;
    }

    public static int getVersionInt(){
        return getVersion().ordinal();
    }
};
