/*
 * Drives the scan flow end to end. The logistics query asks CaptureActivity for a result, the test
 * feeds synthetic NV21 preview frames to the capture's camera shadow, and the decoded text comes
 * back into the query's number field. frame() builds a white frame and can draw a Code 128 bar
 * code into it. A blank frame leaves the capture open, and a frame with a code finishes it.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.obnorio.hanetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Scanning a parcel's number into the logistics query: the camera's frames go through CaptureActivity. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A 640x480 NV21 preview frame (the camera's default size), white, with the bar code in the middle if given. */
    private static byte[] frame(String code) {
        int w = 640, h = 480;
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter size, so 640
        // × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma 0xff makes every pixel white.
        Arrays.fill(frame, 0, w * h, (byte) 0xff);
        // Chroma 0x80 is neutral, so the frame has no colour cast.
        Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
        if (code != null) {
            // A 560 × 160 code, drawn at x 40 and y 160, covers x 40 to 599 and y 160 to 319,
            // which leaves 40 pixels on each side and 160 above and below.
            BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 560, 160);
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    // Dark modules set luma to 0; the chroma plane is left as it is.
                    if (bars.get(x, y)) frame[(160 + y) * w + 40 + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void aFrameHoldingTheCodeFillsInTheParcelNumber() {
        LogisticsQueryActivity query = Robolectric.buildActivity(LogisticsQueryActivity.class).setup().get();
        query.findViewById(R.id.logistics_ib_orderNo).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();

        // A frame with no code decodes to nothing, so the capture stays open and waits for the
        // next frame.
        shadowOf(capture.camera).invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());
        shadowOf(capture.camera).invokePreviewCallback(frame("SF1234567890"));
        assertTrue(capture.isFinishing());

        // Hands the capture's result back to the query the way the system would, which fills in
        // the parcel number field.
        shadowOf(query).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("SF1234567890", ((TextView) query.findViewById(R.id.logistics_edt_orderNo)).getText().toString());
    }
}
