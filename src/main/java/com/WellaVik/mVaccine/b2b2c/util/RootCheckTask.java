/*
 * Timer task that, when it fires, logs in debug mode and stops the rooting check through
 * CommonUtil.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.util.Log;

import com.runtime.strings.decoder.Keys;

import com.WellaVik.mVaccine.b2b2c.Labels;

import java.util.TimerTask;

final class RootCheckTask extends TimerTask {
    final RootingCheckThread rootingCheckThread;

    @Override
    public void run() {
        // The catch matters because an exception escaping a TimerTask ends the Timer's thread and
        // cancels its remaining tasks.
        try {
            if (Global.debug) {
                Log.d(Keys.key(""), Labels.label(""));
            }
            CommonUtil.stopRootingCheckThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RootCheckTask(RootingCheckThread r) {
        rootingCheckThread = r;
    }
}
