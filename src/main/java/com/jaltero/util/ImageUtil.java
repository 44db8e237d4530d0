package com.jaltero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers for images picked from the gallery before they are uploaded.
 */
public class ImageUtil {

    /**
     * Decodes the image at path so that it fits within maxWidth x maxHeight (its orientation
     * kept: a landscape image fits maxHeight x maxWidth), keeping its aspect ratio; a smaller image
     * keeps its size. Returns null when the file cannot be decoded.
     */
    public static Bitmap scaleBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int boxWidth = width > height ? Math.max(maxWidth, maxHeight) : Math.min(maxWidth, maxHeight);
        int boxHeight = width > height ? Math.min(maxWidth, maxHeight) : Math.max(maxWidth, maxHeight);

        // Decode at the largest power-of-two reduction that still covers the box, then scale the
        // rest of the way.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= boxWidth && height / (options.inSampleSize * 2) >= boxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) boxWidth / width, (float) boxHeight / height));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        if (decoded.getWidth() == targetWidth && decoded.getHeight() == targetHeight) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Writes bitmap as a JPEG named fileName into folder (created if missing), replacing a file of
     * that name. folder and fileName are joined as given, so folder ends with a separator. Returns
     * false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName, String folder) {
        return com.jaltero.ncbase.utils.ImageUtil.INSTANCE.saveBitmap(bitmap, new File(folder + fileName));
    }

    /**
     * The URL of a thumbnail of a picture on the file server (Qiniu image processing): cropped to
     * width x height around its centre, e.g. "http://f/a.jpg" with 80, 80 gives
     * "http://f/a.jpg?imageView2/1/w/80/h/80". A URL that already has a query is left as it is.
     */
    public static String formatQiniuThumbnail(String url, int width, int height) {
        if (url == null || url.contains("?")) {
            return url;
        }
        return url + "?imageView2/1/w/" + width + "/h/" + height;
    }

    /** The 200 x 200 list thumbnail of a picture on the file server (see formatQiniuThumbnail). */
    public static String getQiniuThumbnail(String url) {
        return formatQiniuThumbnail(url, 200, 200);
    }
}
