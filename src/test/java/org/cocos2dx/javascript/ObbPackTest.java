/*
 * Tests the OBB pack flow that the game drives from JS: checkObbFile fetches or checks the pack,
 * checkObbFolder unzips it, and each result comes back as a cc.obb*Return line. Tests build real
 * zip packs on disk, under the name Utils expects, to play the part of a download. They also set a
 * success mark and check it, check retries on failure and check the storage permission dialogs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;

public class ObbPackTest extends GameTestBase {

    /**
     * Each entry's content is its own name in bytes; the file is returned so tests can compare its
     * length with the reported progress.
     */
    private File pack(String... entries) throws Exception {
        File obb = new File(obbDir, Utils.getInstance().getObbFileName());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
                zip.closeEntry();
            }
        }
        return obb;
    }

    @Test
    public void downloadsTheMissingPackThenUnzipsItOnce() throws Exception {
        // A nested entry checks that subfolders are created on unzip.
        File obb = pack("res/a.txt", "res/b/c.txt");
        driver.run("js", "checkObbFile", "idle", "500");
        assertSeen("[js] cc.obbLoadReturn(3)");
        // The progress line carries the pack length twice once the whole pack is there.
        assertSeen("[js] cc.obbLoadReturn(1," + obb.length() + "," + obb.length() + ")");
        assertSeen("[js] cc.obbLoadReturn(2)");

        driver.run("js", "checkObbFolder", "idle", "300");
        assertSeen("[js] cc.obbUnzipReturn(2)");
        assertTrue(new File(Utils.getInstance().getObbOutFilepath(), "res/b/c.txt").isFile());
        // A successful unzip records a mark under the pack's file name.
        assertTrue(driver.game().getUnzipSuccessMark(Utils.getInstance().getObbFileName()));

        driver.lines.clear();
        // checkObbFolder must still report success once the pack file itself is deleted.
        new File(Utils.getInstance().getObbFilepath()).delete();
        driver.run("js", "checkObbFolder");
        assertSeen("[js] cc.obbUnzipReturn(2)");
    }

    @Test
    public void packOfTheExpectedLengthIsNotDownloadedAgain() throws Exception {
        File local = new File(Utils.getInstance().getObbFilepath());
        local.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(local, "rw")) {
            // Only the length is set; no content is written, and no download is expected to start.
            file.setLength(224448616);
        }
        driver.run("js", "checkObbFile", "idle", "300");
        assertSeen("[js] cc.obbLoadReturn(2)");
        assertFalse(seen("[js] cc.obbLoadReturn(3)"));
    }

    @Test
    public void failedDownloadIsRetriedUntilThePackIsThere() throws Exception {
        driver.run("js", "checkObbFile", "idle", "300");
        assertSeen("[js] cc.obbLoadReturn(3)");
        assertFalse(seen("[js] cc.obbLoadReturn(2)"));
        // The pack shows up only after the first try has failed.
        pack("a.txt");
        driver.idle(500);
        assertFalse(seen("[js] cc.obbLoadReturn(2)")); // the next try waits
        // Moves the clock far enough forward for the delayed retry to run.
        driver.run("wait", "5000", "idle", "500");
        assertSeen("[js] cc.obbLoadReturn(2)");
    }

    @Test
    public void badPackReportsFailureAndToast() throws Exception {
        // An entry name that leads out of the output folder makes the unzip fail.
        pack("../outside.txt");
        driver.run("js", "checkObbFile", "idle", "300", "js", "checkObbFolder", "idle", "300");
        assertSeen("[js] cc.obbUnzipReturn(3)");
        assertEquals(2, Collections.frequency(driver.lines, "[js] cc.obbUnzipReturn(3)")); // one retry
        assertTrue(seen("[toast] 资源解压失败"));
        // A failed unzip leaves no success mark.
        assertFalse(driver.game().getUnzipSuccessMark(Utils.getInstance().getObbFileName()));
    }

    @Test
    public void storagePermissionIsAskedThenUnzipRuns() throws Exception {
        pack("a.txt");
        driver.run("js", "checkObbFile", "idle", "300");
        // Message 3 is posted straight to the game's handler before the permission dialog is
        // driven.
        driver.game().handler.sendEmptyMessage(3);
        // button1 is the dialog's positive button; the permission is then granted.
        driver.run("show", "click", "button1", "grant", Manifest.permission.WRITE_EXTERNAL_STORAGE, "idle", "300");
        assertSeen("[dialog] 权限申请 / 游戏需要存储权限来解压资源包，请允许");
        assertSeen("[js] cc.eventUploadReturn(\"permission_request\",\"1\")");
        assertSeen("[js] cc.obbUnzipReturn(2)");
    }

    @Test
    public void deniedPermissionIsReportedAndExplained() throws Exception {
        AppActivity game = driver.game();
        // Calls the result callback directly with request code 1000 and a denial, without showing
        // any request.
        game.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        driver.settle();
        assertSeen("[js] cc.eventUploadReturn(\"permission_request\",\"2\")");
        assertSeen("[dialog] 权限申请 / 存储权限已被禁止，请在设置中开启");
        driver.run("click", "button1");
        // Confirming opens the system settings page for the app's own package.
        assertSeen("[activity] package:com.gm99.dzg#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end");
    }
}
