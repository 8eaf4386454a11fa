package com.dalvomex.hap.plugin.qrcode.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes: the scanner screen, started for request code 100 once CAMERA is answered (it answers
 * result_type 1 with result_string, 2 when it cannot scan, or is cancelled), and QR images made
 * with ZXing, black on white, optionally with a logo in the middle.
 */
public class QrCode {
    public static final int REQUEST_SCAN = 100;
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    private static final int REQUEST_CAMERA = 101;
    private static Activity pending;

    public static void openQrScanner(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner(activity);
        } else {
            pending = activity;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /** The scanner opens whatever the answer; without the camera it answers "failed". */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && pending != null) {
            startScanner(pending);
            pending = null;
        }
    }

    private static void startScanner(Activity activity) {
        activity.startActivityForResult(new Intent(activity, QrScanActivity.class), REQUEST_SCAN);
    }

    public static Bitmap createQrCode(String text, int w, int h) {
        return createQrCode(text, w, h, null);
    }

    /** A logo (may be null) covers the middle fifth; error correction H keeps the code readable. */
    public static Bitmap createQrCode(String text, int w, int h, Bitmap logo) {
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException e) {
            return null;
        }
        w = matrix.getWidth();
        h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        if (logo != null) {
            int lw = w / 5;
            int lh = h / 5;
            Bitmap scaled = Bitmap.createScaledBitmap(logo, lw, lh, true);
            scaled.getPixels(pixels, (h - lh) / 2 * w + (w - lw) / 2, w, 0, 0, lw, lh);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
