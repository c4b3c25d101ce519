package com.minonor.mahua.zxing.android;

/**
 * The scanner screen, on zxing-android-embedded: its result intent carries the text under
 * com.google.zxing.client.android.Intents.Scan.RESULT.
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
