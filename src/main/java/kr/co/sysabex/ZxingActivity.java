package kr.co.sysabex;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The QR reader's screen: zxing-android-embedded's capture activity. */
public class ZxingActivity extends CaptureActivity {
}
