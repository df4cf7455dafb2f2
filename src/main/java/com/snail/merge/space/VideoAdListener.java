/*
 * Adapts the ad library's video lifecycle callbacks to the game SDK wrapper. Show, click and close
 * are forwarded, and every other callback only writes a log line when logging is on. Close is
 * reported to checkVideoAdFinish with "close", which leaves any decision about completion to the
 * wrapper.
 */
package com.snail.merge.space;

import com.snail.utilsdk.LogUtils;
import com.st.ad.adSdk.interf.IAdLifecycle;
import com.st.ad.adSdk.model.AdConfiguration;
import com.st.ad.adSdk.source.AdSource;
import com.st.adsdk.bean.Reward;

public class VideoAdListener  implements IAdLifecycle {
    private final SnailGameSdk m_sdk ;

    public VideoAdListener(SnailGameSdk m_sdk) {
        this.m_sdk=m_sdk;
    }

    @Override
    public void onAdRequest(int adType, String errorMessage, AdConfiguration configuration) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdRequest");
        }
    }

    @Override
    public void onAdFinish(int adType, AdSource adInfo, boolean isSuccess, AdConfiguration configuration) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdFinish");
        }
    }

    @Override
    public void onAdFail(int adType, String errorMessage, AdConfiguration configuration) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdFail");
        }
    }

    @Override
    public void onAdShow(AdConfiguration configuration, AdSource adSource) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdShow");
        }
        // Passes the configuration's position and the ad source's type as the platform.
        m_sdk.onVideoAdShow(configuration.getPosition(),adSource.getType());
    }

    @Override
    public void onAdAutoShow(AdConfiguration configuration, AdSource adSource) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdAutoShow");
        }
    }

    @Override
    public void onAdClick(AdConfiguration configuration, AdSource adSource) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdClick");
        }
        m_sdk.onVideoAdClick(configuration.getPosition(),adSource.getType());
    }

    @Override
    public void onAdClose(AdConfiguration configuration, AdSource adSource) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdClose");
        }
        // Close is the only callback here that reports an outcome; finish, fail and reward results
        // are not forwarded.
        m_sdk.checkVideoAdFinish("close");
    }

    @Override
    public void onAdAutoClose(AdConfiguration configuration, AdSource adSource) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdAutoClose");
        }
    }

    @Override
    public void onAdDestroy(AdSource adSource) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onAdDestroy");
        }
    }

    @Override
    public void onRewarded(Reward reward) {
        if(LogUtils.isLog()){
            LogUtils.i("VideoAdListener","onRewarded");
        }
    }
}
