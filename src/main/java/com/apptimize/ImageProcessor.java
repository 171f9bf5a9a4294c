/*
 * Scales bitmaps so the longer side becomes 700 pixels and encodes them as JPEG, either whole or
 * cropped to bounds found by a BoundsDetector. Both paths return a ProcessedImage with the encoded
 * bytes, the bounds in scaled coordinates, the scale factor and whether the whole frame was kept.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageProcessor {

    private BoundsDetector detector;

    public ImageProcessor() {
        this.detector = new BoundsDetector();
    }

    /**
     * Maps the longer side to 700 pixels, so smaller images get a factor above one and are
     * enlarged; for example, 1400x1000 gives 0.5.
     */
    private double scaleFactor(Bitmap img) {
        final int MAX_SIZE = 700;
        return MAX_SIZE / (double) Math.max(img.getWidth(), img.getHeight());
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 0.5 times 999 is 499.5, which
     * becomes 500.
     */
    private Bitmap scale(Bitmap img, double scaleFactor) {
        return Bitmap.createScaledBitmap(img, (int)(scaleFactor * img.getWidth() + 0.5),
                (int)(scaleFactor * img.getHeight() + 0.5), true);
    }

    private ProcessedImage compress(Bitmap img, double scaleFactor, Rect originalRect,
                             boolean fullFrame, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, quality, out);

        ProcessedImage output = new ProcessedImage(this);
        output.data = out;
        output.bounds = originalRect;
        output.scale = scaleFactor;
        output.fullFrame = fullFrame;
        return output;
    }

    public ProcessedImage process(Bitmap img, boolean isThumb) {
        int check = ProcessedImage.check;
        double scaleFactor = scaleFactor(img);
        // Thumbnails use JPEG quality 30 and full images use 80.
        int quality = isThumb ? 30 : 80;

        img = scale(img, scaleFactor);
        Rect originalRect = new Rect(0,0, img.getWidth(), img.getHeight());
        ProcessedImage output = this.compress(img, scaleFactor, originalRect, true, quality);
        // A nonzero flag flips the shared FeatureFlags toggle on every call.
        if (check != 0) {
            FeatureFlags.toggle = !FeatureFlags.toggle;
        }
        return output;
    }

    public ProcessedImage processCropped(Bitmap img) {
        double scaleFactor = this.scaleFactor(img);
        img = scale(img, scaleFactor);
        Rect cropRect = this.detector.detect(img);
        // Returns null when the detector finds no bounds, so callers must handle a missing result.
        if (cropRect == null) {
            return null;
        }

        Bitmap cropped = crop(img, cropRect);
        return this.compress(cropped, scaleFactor, cropRect, false, 80);
    }

    /**
     * Rect's right and bottom edges are exclusive, so their differences give the width and height.
     */
    private Bitmap crop(Bitmap img, Rect cropRect) {
        return Bitmap.createBitmap(img, cropRect.left, cropRect.top,
                cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);
    }
}
