package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the APK expansion zip library's reader: the entries of an expansion file, read
 * with java.util.zip. A patch file added later overrides the entries of the same name.
 */
public class ZipResourceFile {
    private final List<ZipFile> files = new ArrayList<ZipFile>();

    /** Throws IOException when the file is not a zip. */
    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        files.add(0, new ZipFile(zipFileName));
    }

    /** The entry's bytes, with available() giving its size; null when no file holds the entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile file : files) {
            ZipEntry entry = file.getEntry(assetPath);
            if (entry != null)
                return file.getInputStream(entry);
        }
        return null;
    }
}
