/*
 * Renders text as a square QR code bitmap: zxing encodes the text as UTF-8 into a module matrix
 * scaled to size pixels, and each matrix cell is copied into an ARGB pixel array. The two-argument
 * form uses the narrow margin.
 */
package com.talrizo.core.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps (zxing), black on white, size by size pixels.
 */
public class QrCodeUtil {

    public static Bitmap createQrCode(String text, int size) {
        return createQrCode(text, size, false);
    }

    /** withMargin keeps the standard quiet zone of four modules around the code; else it is one module. */
    public static Bitmap createQrCode(String text, int size, boolean withMargin) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, withMargin ? 4 : 1);
        try {
            // The matrix is requested at size by size pixels, so the loops below read it one cell
            // per pixel.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row: pixel (x, y) lands at y * size + x, so x = 3
                    // and y = 2 with size 100 gives index 203.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            ErrorHandler.logError("qr code", e);
            // An encoding failure is logged and gives null instead of a bitmap.
            return null;
        }
    }
}
