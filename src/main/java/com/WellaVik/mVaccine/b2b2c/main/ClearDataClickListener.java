package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ClearDataClickListener implements View.OnClickListener {
    final MainActivity activity;

    // clears the app's data and starts it again
    @Override
    public void onClick(final View v) {
        // Clearing comes first so the restarted app starts without the old data.
        activity.clearCache();
        activity.restartApp();
    }

    ClearDataClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
