/*
 * Renders text as a QR code PNG of the given pixel size and returns the image bytes as a Base64
 * string.
 */
package com.c1801.spring.dzy.common;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * 二维码生成
 */
public class ZXingUtil {
    // 生成二维码PNG图片, 以Base64返回
    public static String getBase64QRCodeData(String text, int width, int height) {
        try {
            // ZXing throws IllegalArgumentException for empty text or a negative size, and that
            // exception is not caught below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(bitMatrix, "PNG", out);
            // The result uses the standard Base64 alphabet with no line breaks and no data URI
            // prefix.
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            // The checked encoding and I/O failures are rewrapped as unchecked, keeping the cause,
            // so callers need no throws clause.
            throw new IllegalStateException("二维码生成失败", e);
        }
    }
}
