/*
 * Supplies the ad unit ID strings for interstitial, native and banner ads. Each getter returns
 * either its test constant or its live constant, chosen by isDebug.
 */
package com.taldelia.waagent.adsUtils;

public class AdsIds {


    private static final String INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";
    private static final String INTERSTITIAL_LIVE = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static String getInterstitialAdId(){
        if(isDebug()){
            return INTERSTITIAL_TEST;
        }
        return INTERSTITIAL_LIVE;
    }

    private static final String NATIVE_TEST = "ca-app-pub-3940256099942544/2247696110";
    private static final String NATIVE_LIVE = "YOUR_NATIVE_AD_UNIT_ID";

    public static String getNativeAdId(){
        if(isDebug()){
            return NATIVE_TEST;
        }
        return NATIVE_LIVE;
    }

    private static final String BANNER_TEST = "ca-app-pub-3940256099942544/6300978111";
    private static final String BANNER_LIVE = "YOUR_BANNER_AD_UNIT_ID";

    public static String getBannerID(){
        if(isDebug()){
            return BANNER_TEST;
        }
        return BANNER_LIVE;
    }

    private static boolean isDebug (){
        // This is fixed at false, so every getter returns its live constant.
        return false;
    }

}
