package com.WellaVik.mVaccine.b2b2c.util;

import java.util.List;

public interface BannerCallback {

    void onSetBannerImage(String bannerType, List images);

    /**
     * The overloads differ only in taking one URL or an array of them.
     */
    void onExeBannerDownloadAsyncTask(String bannerType, String url);

    void onExeBannerDownloadAsyncTask(String bannerType, String[] urls);
}
