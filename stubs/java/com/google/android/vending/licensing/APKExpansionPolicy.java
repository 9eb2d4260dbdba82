package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's expansion policy, which keeps the expansion files that the
 * licence server names. No server answers here, so it holds none.
 */
public class APKExpansionPolicy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public int getExpansionURLCount() {
        return 0;
    }

    public String getExpansionURL(int index) {
        return null;
    }

    public String getExpansionFileName(int index) {
        return null;
    }

    public long getExpansionFileSize(int index) {
        return -1;
    }
}
