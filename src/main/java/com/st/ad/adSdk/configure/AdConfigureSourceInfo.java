/*
 * Describes one ad source inside a position's configuration: a network type code, a cache-time
 * setting and a source-type setting, all read from a JSON object. The two nested settings are
 * created in the constructor and parsed from the "cacheTime" and "sourceType" sub-objects. The
 * isXxxAd methods each compare the stored type with one of the TYPE_ constants.
 */
package com.st.ad.adSdk.configure;

import org.json.JSONObject;

public class AdConfigureSourceInfo implements IAdConfigure {
    public static final int TYPE_FB = 0;
    public static final int TYPE_ADMOB = 1;
    public static final int TYPE_MOPUB = 2;
    public static final int TYPE_UNITY = 3;
    public static final int TYPE_UPLTV = 4;
    public static final int TYPE_APPLOVIN = 5;
    public static final int TYPE_MTG = 6;
    public static final int TYPE_VUNGLE = 7;

    /**
     * Starts at 0, which equals TYPE_FB, so isFbAd is true before parseJSON or when parseJSON gets
     * null. A parsed JSON without "type" gives -1, and then every isXxxAd method returns false.
     */
    int type;
    public AdConfigureTime cacheTime; //缓存时间
    public AdConfigureSourceType sourceType;

    /**
     * The nested objects always exist, even when the JSON lacks the matching keys.
     */
    public AdConfigureSourceInfo() {
        cacheTime = AdConfigureTime.create();
        sourceType = AdConfigureSourceType.create();
    }

    public static AdConfigureSourceInfo create() {
        return new AdConfigureSourceInfo();
    }

    @Override
    public void parseJSON(JSONObject jsonObject) {
        // A null JSON leaves every field at its current value.
        if (jsonObject == null) {
            return;
        }
        type = jsonObject.optInt("type".trim(), -1);
        JSONObject timeObj = jsonObject.optJSONObject("cacheTime");
        cacheTime.parseJSON(timeObj);
        JSONObject sourceTypeObj = jsonObject.optJSONObject("sourceType");
        sourceType.parseJSON(sourceTypeObj);
    }

    public boolean isFbAd(){
        return type == TYPE_FB;
    }

    public boolean isAdmobAd(){
        return type == TYPE_ADMOB;
    }

    public boolean isMopubAd(){
        return type == TYPE_MOPUB;
    }

    public boolean isUnityAd(){
        return type == TYPE_UNITY;
    }

    public boolean isUPLTVAd(){
        return type == TYPE_UPLTV;
    }

    public boolean isAppLovinAd(){
        return type == TYPE_APPLOVIN;
    }

    public boolean isMtgAd(){
        return type == TYPE_MTG;
    }

    public boolean isVungleAd(){
        return type == TYPE_VUNGLE;
    }

    @Override
    public String toString() {
        return "--type==" + type + "--cacheTime==" + cacheTime.toString() + "--sourceType==" + sourceType.toString();
    }
}
