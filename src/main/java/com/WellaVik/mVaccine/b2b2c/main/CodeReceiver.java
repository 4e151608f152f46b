package com.WellaVik.mVaccine.b2b2c.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.solrelia.smartmedic.VLog;

// The sample host's callback: the result code that the scan screens broadcast.
public class CodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 means the extra was absent. The code is only logged and shown as a short toast.
        int resultCode = intent.getIntExtra(StringDecoder.decode(""), -1);
        VLog.log(null, String.valueOf(resultCode));
        Toast.makeText(context, String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
    }
}
