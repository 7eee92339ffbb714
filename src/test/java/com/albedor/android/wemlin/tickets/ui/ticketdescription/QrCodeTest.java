/*
 * Checks that the QR code the ticket screen draws decodes back to its payload. TicketViewService
 * builds a bit matrix and a bitmap from it, and read() decodes that bitmap with ZXing. TicketsTest
 * also calls read() to check the code shown on a flipped ticket.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * What ZXing's reader reads from the bitmap, read as the pure, upright code that the app draws
     * (the reader's search for the finder patterns misses about one payload in forty).
     */
    public static String read(Bitmap bitmap) throws Exception {
        // One ARGB int per pixel, row by row; the stride passed to getPixels equals the width, so
        // rows follow each other with no padding, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white. decode throws when it finds no
        // code, and that exception fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void codeDrawnForATicketIsReadBackByTheReader() throws Exception {
        // The payload has the shape TicketsTest's pattern accepts: "TICKET:", the order R000001, a
        // dash, the ticket index 0, a colon and a digit string.
        Bitmap drawn = TicketViewService.toQrBitmap(TicketViewService.createQrBitMatrix("TICKET:R000001-0:1765843200000",
                200, 200, false));
        assertEquals("TICKET:R000001-0:1765843200000", read(drawn));
    }
}
