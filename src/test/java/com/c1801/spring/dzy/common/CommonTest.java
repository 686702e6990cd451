/*
 * Covers three helpers. A generated QR image must decode back to its URL with ZXing. The SMS
 * sender must return the six-digit code the stub received and throw ShortException for a bad
 * template. arrangementQR must purge the given state and any stale scan records from the shared
 * map.
 */
package com.c1801.spring.dzy.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.c1801.spring.dzy.DzyTest;
import com.c1801.spring.dzy.common.exception.ShortException;
import com.c1801.spring.dzy.common.wx.qr.QRGenerate;
import com.c1801.spring.dzy.config.WXAuthorizedValids;
import com.c1801.spring.dzy.model.AuthorizedValids;
import com.c1801.spring.dzy.model.ShortMessageConfiguration;
import com.c1801.spring.dzy.service.WXUserService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CommonTest extends DzyTest {
    @Autowired
    private ShortMessageConfiguration smc;
    @Autowired
    private WXAuthorizedValids wxAuthorizedValids;
    @Autowired
    private WXUserService wxUserService;

    @Test
    void qrCodeDecodesBackToUrl() throws Exception {
        String url = "http://localhost:8080/dzy/wx/login?state=s1";
        // The "img" entry is a Base64-encoded image. It is decoded and read as a picture before
        // ZXing scans it.
        String img = (String) QRGenerate.getQRGenerate(url).get("img");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
                ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(img))))));
        assertThat(new MultiFormatReader().decode(bitmap).getText()).isEqualTo(url);
    }

    @Test
    void olderSenderReturnsTheCodeItSent() throws Exception {
        String code = ShortMessage.getVerCode("13900139000", smc);
        // The code must be six digits, and the stub's printed JSON must carry the same code.
        assertThat(code).matches("\\d{6}");
        assertThat(smsTo("13900139000")).contains("\"code\":\"" + code + "\"");
        String templateCode = smc.getTemplateCode();
        // The SMS stub rejects the template "bad". The configuration bean is shared by every test
        // in the context, so the finally block restores the original value.
        smc.setTemplateCode("bad");
        try {
            assertThatThrownBy(() -> ShortMessage.getVerCode("13900139000", smc)).isInstanceOf(ShortException.class);
        } finally {
            smc.setTemplateCode(templateCode);
        }
    }

    @Test
    void arrangementQRRemovesStateAndOldRecords() {
        Map<String, AuthorizedValids> records = wxAuthorizedValids.getWxAuthorizedValids();
        // The map is a shared singleton, so it is emptied first so that only these three records
        // are checked.
        records.clear();
        long now = System.currentTimeMillis();
        // Three records: "used" is new but is the state passed below, "old" is 10000 ms old, and
        // "fresh" is new.
        for (Object[] record : new Object[][]{{"used", now}, {"old", now - 10000}, {"fresh", now}}) {
            AuthorizedValids valids = new AuthorizedValids();
            valids.setUpdateDate((Long) record[1]);
            records.put((String) record[0], valids);
        }
        // With a 5000 ms limit, "used" goes because it is the state and "old" goes because 10000 >
        // 5000. Only "fresh" remains.
        wxUserService.arrangementQR("used", 5000);
        assertThat(records).containsOnlyKeys("fresh");
    }
}
