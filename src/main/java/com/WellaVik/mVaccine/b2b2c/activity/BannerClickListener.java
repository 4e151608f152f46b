package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;

final class BannerClickListener implements View.OnClickListener {
	final BackgroundScanActivity activity;
	final ConfigStringDecoder banner;

	@Override
	public void onClick(final View view) {
		String url = banner.getBannerUrl();
		// Links starting with "market:" open the store; every other link, null included, goes to
		// launchWebpage.
		if (url != null && url.startsWith("market:")) {
			CommonUtil.launchMarket(activity, url);
		} else {
			CommonUtil.launchWebpage(activity, url);
		}
	}

	BannerClickListener(final BackgroundScanActivity activity, final ConfigStringDecoder banner) {
		this.activity = activity;
		this.banner = banner;
	}
}
