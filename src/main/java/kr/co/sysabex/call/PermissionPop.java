package kr.co.sysabex.call;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/** Obtains READ_CALL_LOG and the overlay permission for the call-identification consent, then RESULT_OK. */
public class PermissionPop extends Activity {

    private static final int CALL_LOG_REQUEST = 1;
    private static final int OVERLAY_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call log is asked for first; the overlay step follows whatever the answer is.
        if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, CALL_LOG_REQUEST);
        } else {
            askOverlay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The overlay step follows even when READ_CALL_LOG was denied.
        askOverlay();
    }

    private void askOverlay() {
        if (Settings.canDrawOverlays(this)) {
            done();
        } else {
            // The overlay permission has no runtime dialog, so the settings screen for this
            // package is opened instead.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), OVERLAY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK whatever the settings screen returned; the grant itself is not read here.
        done();
    }

    // MainActivity re-checks both permissions and answers the page
    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
