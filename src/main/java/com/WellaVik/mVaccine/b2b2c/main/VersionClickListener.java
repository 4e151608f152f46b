/*
 * Click listener for the version button; each click asks the held MainActivity to show its version
 * dialog.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class VersionClickListener implements View.OnClickListener {
  final MainActivity activity;

  @Override public void onClick(View v) {
    // 버전 확인 팝업 표시
    activity.showVersion();
  }

  VersionClickListener(MainActivity activity) {
    this.activity = activity;
  }
}
