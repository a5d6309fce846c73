/*
 * Keeps one AdNetwork per activity; both ad calls read it and fail on a null reference unless
 * initAds ran first.
 */
package com.ralrerel.mosquitorepellent;

import android.app.Activity;
import android.view.ViewGroup;

import adnetwork.AdNetwork;

/**
 * Base screen with ads: initAds first, then setAdsContainer puts a banner into the given view and
 * loadInterstitialAd shows a full-screen ad.
 */
public class BaseAdActivity extends Activity {
    private AdNetwork mAds;

    protected void initAds() {
        mAds = new AdNetwork(this);
    }

    /**
     * Each call appends another banner, and the id must name a ViewGroup in the current layout.
     */
    protected void setAdsContainer(int containerId) {
        ((ViewGroup) findViewById(containerId)).addView(mAds.newBanner());
    }

    protected void loadInterstitialAd() {
        mAds.showInterstitial();
    }
}
