/*
 * Decodes only the image bounds, picks a power-of-two sample size from them, then decodes the
 * downsampled bitmap and writes it back over the same path as JPEG at quality 80.
 */
package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * Shrinks the image file in place: at most MAX_SIDE pixels a side, re-encoded as JPEG.
     */
    public static boolean compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits, using integer division: a 4000x3000 image
        // tests 4000, then 2000, then 1000, so sample becomes 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the second decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null when the file cannot be decoded as an image.
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
