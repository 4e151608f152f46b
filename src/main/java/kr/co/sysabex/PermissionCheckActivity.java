package kr.co.sysabex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions MainActivity.checkPerm() checks; RESULT_OK once they are granted. */
public class PermissionCheckActivity extends Activity {

    private static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_NUMBERS is only asked for on API 30 and above.
        if (Build.VERSION.SDK_INT >= 30) {
            perms.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        perms.add(Manifest.permission.CAMERA);
        requestPermissions(perms.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result shorter than the request, as when the request is cancelled with empty arrays,
        // counts as not granted even though the loop finds no denial.
        boolean granted = grantResults.length == permissions.length;
        for (int i = 0; i < grantResults.length; i++) {
            // from API 33 on the system never grants WRITE_EXTERNAL_STORAGE (scoped storage)
            boolean neverGranted = Build.VERSION.SDK_INT >= 33 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]);
            // From API 33 a denied WRITE_EXTERNAL_STORAGE is ignored, and any other denial
            // cancels.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !neverGranted) {
                granted = false;
            }
        }
        // RESULT_OK only when every permission that counts came back granted.
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
