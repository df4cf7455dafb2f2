/*
 * Holds the ad configuration parsed from JSON: network ids plus one AdConfigureInfo per ad
 * position, keyed by position. parseJSON fills the fields, applies any A/B-test data available at
 * that moment, and then posts a message that registers this object as an A/B observer for each
 * entry's serverId. When A/B data later arrives, onGetSuccess posts an update, and updateData, run
 * on the main thread, re-applies the beans to every entry. datas stays null when the JSON has no
 * non-empty "configures" array.
 */
package com.st.ad.adSdk.configure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.snail.utilsdk.LogUtils;
import com.st.basesdk.BaseApisManager;
import com.st.basesdk.ab.ABListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigure implements IAdConfigure, ABListener.IABTestManagerListener{
    /**
     * Fill value that isValid treats as "not configured".
     */
    public static final int DEFAULT = -1;
    public static final int MSG_UPDATE = 100;
    public static final int MSG_REGISTER = 200;
    public String mopubUnityId;
    public String mMtgID;
    public String mMtgKey;
    public String mUnityGameID;
    public String mVungleID;
    /**
     * Keyed by AdConfigureInfo.positon. It is created only when "configures" has at least one
     * element, so getDatas can return null.
     */
    private HashMap<Integer, AdConfigureInfo> datas;
    /**
     * Bound to the main Looper, so updateData and registerObserver from messages run on the main
     * thread whatever thread sends them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    updateData();
                    break;
                case MSG_REGISTER:
                    registerObserver();
                    break;
            }
        }
    };
    public static AdConfigure create() {
        return new AdConfigure();
    }

    @Override
    public void parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Missing id keys become empty strings rather than null, which keeps the
            // TextUtils.isEmpty checks in AdController simple.
            mopubUnityId = jsonObject.optString("mopubUnityId".trim(), "");
            mMtgID = jsonObject.optString("mtgID", "");
            mMtgKey = jsonObject.optString("mtgKey", "");
            mUnityGameID = jsonObject.optString("unityGameID", "");
            mVungleID = jsonObject.optString("vungleID", "");
            JSONArray array = jsonObject.optJSONArray("configures");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    if (datas == null) {
                        datas = new HashMap<>(length);
                    }
                    // Null array elements are skipped. Two entries with the same position keep
                    // only the later one.
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            AdConfigureInfo adModule = new AdConfigureInfo();
                            adModule.parseJSON(object);
                            datas.put(adModule.positon, adModule);
                        }
                    }

                    // Applies A/B data immediately on the calling thread. Observer registration is
                    // deferred to the main thread through the handler.
                    updateData();

                    mHandler.sendEmptyMessage(MSG_REGISTER);
                }
            }
        }
    }

    /**
     * Registers this object once per configured entry, passing each entry's serverId. Runs only
     * from the MSG_REGISTER message, after datas has been filled.
     */
    private void registerObserver(){
        Set<Integer> set = datas.keySet();
        for(int key : set){
            AdConfigureInfo info = datas.get(key);
            BaseApisManager.getBaseApisManager().getABApis().registerObserver(info.serverId, this, false);
        }
    }

    /**
     * Entries with no A/B bean for their serverId keep their parsed values; the others are updated
     * in place.
     */
    private void updateData(){
        Set<Integer> set = datas.keySet();
        for(int key : set){
            AdConfigureInfo info = datas.get(key);
            AdAbBean bean = BaseApisManager.getBaseApisManager()
                    .getABApis()
                    .getDataBeanByServerId(info.serverId, AdAbBean.class);
            if (bean != null){
                info.updateData(bean);
            }
            if (LogUtils.isLog()){
                LogUtils.i("AdModule", "配置更新ab后，：" + info.getABInfo());
            }
        }
    }

    @Override
    public String toString() {
        if (datas == null || datas.isEmpty()) {
            return "empty-data";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("---mopubUnityId==" + mopubUnityId);
        Set<Integer> set = datas.keySet();
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            buffer.append(datas.get(iterator.next()).toString());
        }

        return buffer.toString();
    }

    public static boolean isValid(int fill) {
        return fill != DEFAULT;
    }

    public HashMap<Integer, AdConfigureInfo> getDatas() {
        return datas;
    }

    /**
     * Any pending update is dropped before a new one is queued, so a burst of callbacks leads to
     * few updateData runs. productId and success are not consulted.
     */
    @Override
    public void onGetSuccess(int productId, boolean success) {
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.sendEmptyMessage(MSG_UPDATE);
    }
}
