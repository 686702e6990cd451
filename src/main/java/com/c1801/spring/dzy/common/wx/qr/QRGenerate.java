/*
 * Turns a URL into a 300x300 QR image, as Base64 data from ZXingUtil, stored in a sorted map under
 * the key img.
 */
package com.c1801.spring.dzy.common.wx.qr;

import com.c1801.spring.dzy.common.ZXingUtil;

import java.util.Map;
import java.util.TreeMap;

public class QRGenerate {
    public static Map<String, Object> getQRGenerate(String url) {
        Map<String, Object> packageParams = new TreeMap<>();
        packageParams.put("img", ZXingUtil.getBase64QRCodeData(url, 300, 300));
        return packageParams;
    }
}
