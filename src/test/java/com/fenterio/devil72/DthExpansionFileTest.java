/*
 * Tests the native game's expansion-file calls on Devil72Activity: reading entries from the main
 * obb zip, checking it, and falling back to defaults. Before each test the cached expansionFile is
 * cleared and the activity started, so each test opens the file itself.
 */
package com.fenterio.devil72;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DthExpansionFileTest extends GameHost {
    @Before
    public void startWithoutOpenedFile() {
        DthExpansionFile.expansionFile = null;
        start(new MarketBillingService());
    }

    @Test
    public void entriesComeFromTheMainObb() throws Exception {
        // A zip written under Android/obb/com.fenterio.devil72 on external storage, with two
        // entries, serves as the main obb.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.fenterio.devil72");
        folder.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "main.12.com.fenterio.devil72.obb")));
        zip.putNextEntry(new ZipEntry("data/level1.bin"));
        zip.write(new byte[] { 1, 2, 3 });
        zip.putNextEntry(new ZipEntry("text.txt"));
        zip.write("devil".getBytes("UTF-8"));
        zip.close();

        assertArrayEquals(new byte[] { 1, 2, 3 }, Devil72Activity.loadExpansionFile("data/level1.bin"));
        assertArrayEquals("devil".getBytes("UTF-8"), Devil72Activity.loadExpansionFile("text.txt"));
        assertTrue(Devil72Activity.isExpansionFileExist("text.txt"));
        // An absent entry reads as null and does not exist; with the obb present, the check gives
        // 1.0.
        assertNull(Devil72Activity.loadExpansionFile("absent.bin"));
        assertFalse(Devil72Activity.isExpansionFileExist("absent.bin"));
        assertEquals(1.0f, Devil72Activity.checkExpansionFile(), 0f);
    }

    @Test
    public void withoutObbTheLicenceIsRefusedAndCheckedAgain() {
        // Without an obb the check gives 0.0 each time, and both calls log the access check and
        // its refusal, so a refusal is checked again on the next call.
        assertEquals(0.0f, Devil72Activity.checkExpansionFile(), 0f);
        assertEquals(0.0f, Devil72Activity.checkExpansionFile(), 0f);
        assertEquals(2, Collections.frequency(messages("DthError"), "check access."));
        assertEquals(2, Collections.frequency(messages("DthError"), "dontAllow reason: 561"));
    }

    @Test
    public void withoutActivityEachCallGivesItsDefault() {
        // With no current context every call returns its default: null, false and 0.0.
        Devil72Activity.currentContext = null;
        assertNull(Devil72Activity.loadExpansionFile("text.txt"));
        assertFalse(Devil72Activity.isExpansionFileExist("text.txt"));
        assertEquals(0.0f, Devil72Activity.checkExpansionFile(), 0f);
    }
}
