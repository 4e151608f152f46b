package com.WellaVik.mVaccine.b2b2c.util;

// A banner of the config file (title, subtitle, link); also the decoder of hidden strings.
public class ConfigStringDecoder {

    /**
     * Fields are set once in the constructor and never change; none is checked, so getBannerUrl
     * may return null.
     */
    private final String title;
    private final String subtitle;
    private final String bannerUrl;

    public ConfigStringDecoder(String title, String subtitle, String bannerUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.bannerUrl = bannerUrl;
    }

    // by the project's rules the decoder returns its argument unchanged
    public static String getStringResource(String s) {
        return s;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
