package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the APK expansion zip library: finds the expansion files (OBB) that the store puts
 * under <external storage>/Android/obb/<package> and opens them as one zip.
 */
public class APKExpansionSupport {
    /**
     * Opens main.<mainVersion>.<package>.obb and, when patchVersion is above 0, the patch file
     * over it. Gives null when neither is there.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zip = null;
        File main = new File(folder, "main." + mainVersion + "." + packageName + ".obb");
        if (mainVersion > 0 && main.isFile())
            zip = new ZipResourceFile(main.getPath());
        File patch = new File(folder, "patch." + patchVersion + "." + packageName + ".obb");
        if (patchVersion > 0 && patch.isFile()) {
            if (zip == null)
                zip = new ZipResourceFile(patch.getPath());
            else
                zip.addPatchFile(patch.getPath());
        }
        return zip;
    }
}
