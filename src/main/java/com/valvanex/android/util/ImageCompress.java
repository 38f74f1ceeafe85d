package com.valvanex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shrinks a photo to fit a width and height and saves it as a JPEG.
 */
public class ImageCompress {

    public static class CompressOptions {
        public android.net.Uri uri;
        public String sourceFilePath;
        public int maxWidth;
        public int maxHeight;
        public File destFile;
    }

    private static Bitmap decode(Context context, CompressOptions options, BitmapFactory.Options decodeOptions) throws Exception {
        // A uri wins; sourceFilePath is used only when uri is null.
        if (options.uri == null) {
            return BitmapFactory.decodeFile(options.sourceFilePath, decodeOptions);
        }
        InputStream in = context.getContentResolver().openInputStream(options.uri);
        try {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        } finally {
            in.close();
        }
    }

    /**
     * The photo at options.uri (or options.sourceFilePath) scaled down by a power of two until it
     * fits maxWidth × maxHeight, written to options.destFile; null when it can't be read or written.
     */
    public Bitmap compressFromUri(Context context, CompressOptions options) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, so the full photo is never loaded just to
            // measure it.
            bounds.inJustDecodeBounds = true;
            decode(context, options, bounds);
            BitmapFactory.Options scaled = new BitmapFactory.Options();
            scaled.inSampleSize = 1;
            // inSampleSize doubles until both sides fit. For 4000×3000 into 1280×1280 it goes 1,
            // 2, 4, giving 1000×750.
            while (bounds.outWidth / scaled.inSampleSize > options.maxWidth
                    || bounds.outHeight / scaled.inSampleSize > options.maxHeight) {
                scaled.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(context, options, scaled);
            if (bitmap == null) {
                return null;
            }
            FileOutputStream out = new FileOutputStream(options.destFile);
            try {
                // JPEG at quality 80. The bitmap returned is the scaled decode, not the saved file
                // read back.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
