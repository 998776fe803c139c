/*
 * Checks the web view's file input. Without storage permission the chooser declines with a toast.
 * With it, a list dialog offers album or camera: an album photo comes back as a compressed copy in
 * a cache folder, and a camera shot as the file-provider Uri handed to the camera. A cancelled
 * pick answers the page with null.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FileUploadTest extends WebTestBase {

    /**
     * Each answer of the page's file callback, in order; the third holds null after the cancel.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    /** The page's file input asks for a file; the chooser's "which" item is tapped. */
    private Intent choose(int which) {
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        // true means the SDK took the request and will answer later through chosen::add.
        assertTrue(chrome.onShowFileChooser(webView(), chosen::add, null));
        driver.settle();
        // Item 0 is the album, item 1 the camera; the Intent started for a result is returned so
        // its answer can be fed back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(driver.top()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pageFileInputTakesACompressedAlbumPhotoOrACameraShot() throws Exception {
        driver.idle(300);
        driver.run("js", "openLink", "https://x.example/upload", "idle", "300");
        Activity page = driver.top();
        // No storage permission yet: the chooser declines and shows a toast instead.
        assertFalse(shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), chosen::add, null));
        driver.settle();
        assertSeen("[toast] No Permissions!");

        driver.run("grant", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent pick = choose(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/big.png");
        photo.getParentFile().mkdirs();
        // A large 3000x2000 image on external storage, so the SDK has something to compress.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File sent = new File(chosen.get(0)[0].getPath());
        // The page gets a compressed copy in the luban_disk_cache folder, not the original file.
        assertEquals("luban_disk_cache", sent.getParentFile().getName());
        assertTrue(sent.isFile());

        Intent camera = choose(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.gm99.dzg.fileprovider", shot.getAuthority());
        // The camera result carries no data; the SDK answers with the output Uri it gave the
        // camera.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot, chosen.get(1)[0]);

        choose(0);
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Cancelling answers the page with null.
        assertNull(chosen.get(2));
    }
}
