/*
 * Collects the settings for one ad load request and hands itself to the manager singleton, which
 * reads them back through the getters. The constructor takes the context from the given StAdAPI
 * and the product from copy() on the manager's product, and the channel, install-day and google-id
 * setters write into that product object. Every setter returns this, so calls can be chained
 * before loadAd(). loadAd() first creates the per-loader WorkingBean and only then passes the
 * loader to AdSdkManager.loadAd. WorkingBean is a cursor over a ControlGroup's ControlBeans that
 * also records when loading started.
 */
package com.st.adsdk;

import android.content.Context;

import com.snail.utilsdk.ConfigureFactory;
import com.st.adsdk.adconfig.AbsAdConfig;
import com.st.adsdk.adconfig.AdmobAdConfig;
import com.st.adsdk.adconfig.AppLovinAdConfig;
import com.st.adsdk.adconfig.FacebookAdConfig;
import com.st.adsdk.adconfig.MoPubAdConfig;
import com.st.adsdk.adconfig.MtgAdConfig;
import com.st.adsdk.adconfig.VungleAdConfig;
import com.st.adsdk.bean.ControlBean;
import com.st.adsdk.bean.ControlGroup;
import com.st.adsdk.product.ProductInfo;
import com.st.adsdk.listener.IControlInterceptor;
import com.st.adsdk.listener.ILoadAdListener;
import com.st.adsdk.manager.AdSdkManager;

import java.util.HashSet;
import java.util.Set;

public class AdSdkLoader {
    private StAdAPI sdk;
    private Context mContext;

    private boolean mDetectVpn;//是否检测vpn
    private int mModuleId;//模块id
    private Set<AdStyle> mSupportAdStyles;//支持的广告样式
    private Set<AdStyle> mFilterAdStyles;//过滤的广告样式
    private ILoadAdListener mLoadAdListener;//加载广告监听
    private FacebookAdConfig mFacebookAdConfig;//FB广告配置
    private AdmobAdConfig mAdmobAdConfig;//谷歌广告配置
    private MoPubAdConfig mMoPubAdConfig;//MoPub广告配置
    private AbsAdConfig mUnityAdConfig;//Unity广告配置
    private AbsAdConfig mUPLTVAdConfig;//UPLTV广告配置
    private VungleAdConfig mVungleAdConfig;
    private AppLovinAdConfig mAppLovinAdConfig;//AppLovin广告配置
    private MtgAdConfig mMtgAdConfig;//Mtg广告配置
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits easily in an int, and is used until
     * setControlInfoCacheValidtime gives a non-negative value.
     */
    private int mControlInfoCacheValidTime = 4 * 60 * 60 * 1000;//控制广告超时时间 4小时
    private IControlInterceptor mAdControlInterceptor;//ControlBean收集拦截器
    private int abPositionId;//AB Test 的位置id
    private int abConfigureId;//AB Test versionId
    private int userTraceId = 0;//后台统计的user id
    private ProductInfo product;//产品信息
    //是否是测试服务器
    private boolean isTestServer = false;
    //是否强制广告走Facebook
    private boolean isEnforeFbAd = false;

    /**
     * The product reference is taken once here, so if the manager later swaps its product object,
     * this loader still holds the one returned at construction.
     */
    public AdSdkLoader(StAdAPI sdk) {
        this.mContext = sdk.getContext();
        this.product = AdSdkManager.getInstance().getProduct().copy();
        this.sdk = sdk;
    }

    /**
     * 获取上下文对象
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 替换上下文
     */
    public AdSdkLoader replaceContext(Context context) {
        // Only this loader's context changes, not the StAdAPI's; getContext, getUnityGameID and
        // getVungleID use the new value from then on.
        this.mContext = context;
        return this;
    }

    /**
     * 设置模块id
     *
     * @param moduleId <p>
     * @return
     */
    public AdSdkLoader setModuleId(int moduleId) {
        this.mModuleId = moduleId;
        return this;
    }

    /**
     * 获取模块id
     *
     * @return
     */
    public int getModuleId() {
        return mModuleId;
    }

    /**
     * 设置购买渠道
     *
     * @param channel <p>
     * @return
     */
    public AdSdkLoader saveChannel(String channel) {
        // Writes the buy channel into this loader's product; getBuyChannel reads the same field
        // back, which is separate from the one setChannel writes.
        this.product.setBuyChannel(channel);
        return this;
    }

    public String getBuyChannel() {
        return this.product.getBuyChannel();
    }

    /**
     * 设置渠道
     *
     * @param channel <p>
     * @return
     */
    public AdSdkLoader setChannel(String channel) {
        this.product.setChannel(channel);
        return this;
    }

    /**
     * 设置安装时间
     *
     * @param installDays 安装天数（install days）;
     * @return
     */
    public AdSdkLoader setInstallDays(int installDays) {
        this.product.setInstallDays(installDays);
        return this;
    }

    /**
     * 设置google id
     *
     * @param googleId <p>
     * @return
     */
    public AdSdkLoader setGoogleId(String googleId) {
        // setGoogleAId writes this same product field, so whichever of the two is called last
        // wins.
        this.product.setGoogleId(googleId);
        return this;
    }

    /**
     * 设置产品id
     */
    public AdSdkLoader setProductId(int id) {
        this.product.setProductId(id);
        return this;
    }

    /**
     * 获取产品信息
     *
     * @return
     */
    public ProductInfo getProduct() {
        return product;
    }

    /**
     * 保存googleAId
     *
     * @param googleAId
     * @return
     */
    public AdSdkLoader saveGoogleAId(String googleAId) {
        // Unlike setGoogleAId, this goes to the StAdAPI and leaves this loader's product
        // untouched.
        sdk.saveGoogleAId(googleAId);
        return this;
    }

    /**
     * 设置googleAId
     *
     * @param googleAId
     * @return
     */
    public AdSdkLoader setGoogleAId(String googleAId) {
        getProduct().setGoogleId(googleAId);
        return this;
    }

    /**
     * 设置改模块控制文件的有效缓存时间：毫秒
     *
     * @param time 缓存时间(毫秒)
     * @return
     */
    public AdSdkLoader setControlInfoCacheValidtime(int time) {
        // Negative values are ignored and the previous time is kept; 0 is accepted.
        if (time >= 0)
            this.mControlInfoCacheValidTime = time;
        return this;
    }

    public int getControlInfoCacheValidTime() {
        return mControlInfoCacheValidTime;
    }

    /**
     * 设置支持广告样式
     *
     * @param adStyles
     * @return
     */
    public AdSdkLoader addSupportAdStyles(AdStyle... adStyles) {
        // A null or empty argument changes nothing, and the set is created lazily, so
        // getSupportAdStyles stays null until the first non-empty call. Styles add up across
        // calls, duplicates collapse in the HashSet, and nothing here removes one.
        if (adStyles == null || adStyles.length == 0) return this;
        if (mSupportAdStyles == null) mSupportAdStyles = new HashSet<>();
        for (AdStyle adStyle : adStyles) {
            mSupportAdStyles.add(adStyle);
        }
        return this;
    }

    /**
     * 设置支持广告样式
     *
     * @param adStyles
     * @return
     */
    public AdSdkLoader addSupportAdStyles(Set<AdStyle> adStyles) {
        // Same rules as the varargs form: null or empty does nothing, the set is created on first
        // use, and entries only accumulate.
        if (adStyles != null && adStyles.size() > 0) {
            if (mSupportAdStyles == null) mSupportAdStyles = new HashSet<>();
            for (AdStyle adStyle : adStyles) {
                mSupportAdStyles.add(adStyle);
            }
        }
        return this;
    }

    public Set<AdStyle> getSupportAdStyles() {
        // Returns the loader's own set, not a copy, and null if no style was ever added.
        return mSupportAdStyles;
    }

    /**
     * 过滤广告样式
     *
     * @param adStyles
     * @return
     */
    public AdSdkLoader addFilterAdStyles(AdStyle... adStyles) {
        // Works like addSupportAdStyles but fills the filter set; a null or empty call leaves
        // getFilterAdStyles returning null.
        if (adStyles == null || adStyles.length == 0) return this;
        if (mFilterAdStyles == null) mFilterAdStyles = new HashSet<>();
        for (AdStyle adStyle : adStyles) {
            mFilterAdStyles.add(adStyle);
        }
        return this;
    }

    /**
     * 过滤广告样式
     *
     * @param adStyles
     * @return
     */
    public AdSdkLoader addFilterAdStyles(Set<AdStyle> adStyles) {
        // Set form of the filter adder: same lazy creation and accumulation as the varargs form.
        if (adStyles != null && adStyles.size() > 0) {
            if (mFilterAdStyles == null) mFilterAdStyles = new HashSet<>();
            for (AdStyle adStyle : adStyles) {
                mFilterAdStyles.add(adStyle);
            }
        }
        return this;
    }

    public Set<AdStyle> getFilterAdStyles() {
        // Returns the live set, or null when no filter style was added.
        return mFilterAdStyles;
    }

    /**
     * 设置广告加载监听
     *
     * @param loadAdListener
     */
    public AdSdkLoader setLoadAdListener(ILoadAdListener loadAdListener) {
        this.mLoadAdListener = loadAdListener;
        return this;
    }

    /**
     * 获取广告加载监听
     *
     * @return
     */
    public ILoadAdListener getLoadAdListener() {
        return mLoadAdListener;
    }

    /**
     * 设置ControlBean拦截器，可以过滤ControlBean
     *
     * @param adControlInterceptor
     */
    public AdSdkLoader setControlInterceptor(IControlInterceptor adControlInterceptor) {
        this.mAdControlInterceptor = adControlInterceptor;
        return this;
    }

    /**
     * 获取ControlBean拦截器，可以过滤ControlBean
     *
     * @return
     */
    public IControlInterceptor getControlInterceptor() {
        return mAdControlInterceptor;
    }

    /**
     * 设置Facebook广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setFacebookAdConfig(FacebookAdConfig config) {
        this.mFacebookAdConfig = config;
        return this;
    }

    /**
     * 获取Facebook广告配置信息
     */
    public FacebookAdConfig getFacebookAdConfig() {
        return mFacebookAdConfig;
    }

    /**
     * 设置Admob广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setAdmobAdConfig(AdmobAdConfig config) {
        this.mAdmobAdConfig = config;
        return this;
    }

    /**
     * 获取Admob广告配置信息
     */
    public AdmobAdConfig getAdmobAdConfig() {
        return mAdmobAdConfig;
    }

    /**
     * 设置MoPub广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setMoPubAdConfig(MoPubAdConfig config) {
        this.mMoPubAdConfig = config;
        return this;
    }

    /**
     * 获取MoPub广告配置信息
     */
    public MoPubAdConfig getMoPubAdConfig() {
        return mMoPubAdConfig;
    }

    /**
     * 设置Unity广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setUnityAdConfig(AbsAdConfig config) {
        this.mUnityAdConfig = config;
        return this;
    }

    /**
     * 获取Unity广告配置信息
     */
    public AbsAdConfig getUnityAdConfig() {
        return mUnityAdConfig;
    }

    /**
     * 设置UPLTV广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setUPLTVAdConfig(AbsAdConfig config) {
        this.mUPLTVAdConfig = config;
        return this;
    }

    /**
     * 获取UPLTV广告配置信息
     */
    public AbsAdConfig getUPLTVAdConfig() {
        return mUPLTVAdConfig;
    }

    /**
     * 设置AppLovin广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setAppLovinAdConfig(AppLovinAdConfig config) {
        this.mAppLovinAdConfig = config;
        return this;
    }

    /**
     * 获取AppLovin广告配置信息
     */
    public AppLovinAdConfig getAppLovinAdConfig() {
        return mAppLovinAdConfig;
    }

    /**
     * 设置Mtg广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setMtgAdConfig(MtgAdConfig config) {
        this.mMtgAdConfig = config;
        return this;
    }

    /**
     * 获取Mtg广告配置信息
     */
    public MtgAdConfig getMtgAdConfig() {
        return mMtgAdConfig;
    }

    /**
     * 设置Vungle广告配置信息
     *
     * @param config
     */
    public AdSdkLoader setVungleAdConfig(VungleAdConfig config) {
        this.mVungleAdConfig = config;
        return this;
    }

    /**
     * 获取Vungle广告配置信息
     */
    public VungleAdConfig getVungleAdConfig() {
        return mVungleAdConfig;
    }

    /**
     * 设置abTest位置id
     *
     * @param abPositionId
     */
    public AdSdkLoader setAbPositionId(int abPositionId) {
        this.abPositionId = abPositionId;
        return this;
    }

    /**
     * 获取abTest位置id
     */
    public int getAbPositionId() {
        return abPositionId;
    }

    /**
     * 设置版本id
     *
     * @param abConfigureId
     */
    public AdSdkLoader setAbConfigureId(int abConfigureId) {
        this.abConfigureId = abConfigureId;
        return this;
    }

    /**
     * 获取版本id
     *
     * @return
     */
    public int getAbConfigureId() {
        return abConfigureId;
    }

    /**
     * 设置统计user id
     *
     * @param userTraceId
     */
    public AdSdkLoader setUserTraceId(int userTraceId) {
        this.userTraceId = userTraceId;
        return this;
    }

    /**
     * 获取统计user id
     *
     * @return
     */
    public int getUserTraceId() {
        return userTraceId;
    }

    /**
     * 是否检测vpn
     *
     * @param detect
     */
    public AdSdkLoader detectVpn(boolean detect) {
        mDetectVpn = detect;
        return this;
    }

    /**
     * 是否检测vpn
     *
     * @return
     */
    public boolean isDetectVpn() {
        return mDetectVpn;
    }

    /**
     * <h1>设置是否是测试服(默认不是)</h1>
     * <p>
     * true: 是测试服务器;<br>
     * false:不是测试服务器<br>
     */
    public AdSdkLoader setTestServer(Boolean isTestSever) {
        // The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed into the primitive field.
        this.isTestServer = isTestSever;
        return this;
    }

    /**
     * 是否是测试服务器
     *
     * @return
     */
    public boolean isTestServer() {
        return isTestServer;
    }

    /**
     * 是否强制广告走Facebook
     *
     * @param isEnforceFbAd
     * @return
     */
    public AdSdkLoader setEnforeFbAd(Boolean isEnforceFbAd) {
        // Also unboxes, so a null argument throws NullPointerException.
        this.isEnforeFbAd = isEnforceFbAd;
        return this;
    }

    /**
     * 是否强制广告走Facebook
     *
     * @return
     */
    public boolean isEnforeFbAd() {
        return isEnforeFbAd;
    }

    /**
     * Unity广告的GameID
     *
     * @return
     */
    public String getUnityGameID() {
        // Calls ConfigureFactory.load with the current mContext on every call and looks up the
        // "unityGameID" key; the unityGameID field is not involved.
        return ConfigureFactory.load(mContext).optString("unityGameID");
    }

    /**
     * Vungle广告的ID
     *
     * @return
     */
    public String getVungleID() {
        // Same as getUnityGameID, but for the "vungleID" key.
        return ConfigureFactory.load(mContext).optString("vungleID");
    }

    /**
     * 开始加载广告
     */
    public void loadAd() {
        // working() runs first so the WorkingBean exists before the manager gets the loader. A
        // second loadAd reuses that bean, keeping its index and start time.
        working();
        AdSdkManager.getInstance().loadAd(this);
    }

    private String unityGameID;
    private String vungleID;

    /**
     * Created lazily by working() and kept for the life of this loader.
     */
    private WorkingBean workingBean;

    public WorkingBean working() {
        // Not synchronized: the check-then-create is only one-bean-per-loader when working() is
        // called from a single thread.
        if (workingBean != null) return workingBean;
        workingBean = new WorkingBean();
        return workingBean;
    }

    /**
     * Inner class, so each bean belongs to one loader. Callers must assign controlGroup before
     * nextControlBean, whose size() call would otherwise hit null. index starts at -1 so the first
     * nextControlBean returns element 0.
     */
    public class WorkingBean {
        private long startTime;
        public ControlGroup controlGroup;
        public ControlBean controlBean;
        public int index = -1;

        private WorkingBean() {
            // Set when the bean is created, which is the first working() call, normally inside
            // loadAd.
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Moves the cursor one step and mirrors the result in controlBean. For a group of size 2,
         * calls return bean 0, then bean 1, then null. After that index keeps growing and every
         * call returns null.
         */
        public synchronized ControlBean nextControlBean() {
            index++;
            if (index >= controlGroup.size()) return (controlBean = null);
            return (controlBean = controlGroup.getControlBeans().get(index));
        }

        public long getElapsedTime() {
            // Milliseconds since this bean was created. Nothing resets startTime, so a repeated
            // loadAd measures from the first one.
            return System.currentTimeMillis() - startTime;
        }
    }
}
