/*
 * Stand-in for the camera QR code scanner. There is no camera here: the "scanned" text comes from
 * the extra "scan_result" of the starting intent, or else from the static field scanResult that a
 * run sets. It answers at once with RESULT_OK and the extra "scan_result", or RESULT_CANCELED when
 * there is no text.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    /**
     * The text the next scan returns when the starting intent carries none.
     */
    public static String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("scan_result");
        if (text == null)
            text = scanResult;
        if (text != null) {
            Intent data = new Intent();
            data.putExtra("scan_result", text);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
