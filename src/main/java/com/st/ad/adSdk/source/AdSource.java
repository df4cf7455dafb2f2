/*
 * Holds one loaded ad object and its metadata (integer type code, ids, source, module info,
 * wrapper), and classifies the ad by its type code. It also decides whether the ad may still be
 * used and forwards show, close and destroy events to a single listener. Subclasses assign type in
 * their constructor and override getAdObj, show and destroy to cast and drive the concrete ad
 * object. In the base class show returns false and destroy does nothing. Validity combines an
 * absolute expiry timestamp with a one-way forced-invalid flag, so callers must set a future
 * validTime before isValid can return true.
 */
package com.st.ad.adSdk.source;

import com.st.ad.adSdk.interf.OnAdEventListener;
import com.st.adsdk.bean.AdModuleInfoBean;
import com.st.adsdk.bean.SdkAdSourceAdWrapper;

public abstract class AdSource {

    // ============= source =============
	public static final int SOURCE_ADSDK_SDK = 1;
	public static final int SOURCE_ADSDK_ONLINE = 2;
    public static final int SOURCE_LOCAL_SDK = 3;

	/**
	 * Defaults to SOURCE_ADSDK_SDK until setSource is called; setSource stores any int, not only
	 * the three constants above.
	 */
	protected int source = SOURCE_ADSDK_SDK;

	protected int virtualId;
	/**
	 * Never assigned in this class, so it stays 0 unless a subclass constructor sets it, and with
	 * 0 every is...Ad check below returns false.
	 */
	protected int type;
	protected String realId;
	protected Object adObj;
    protected AdModuleInfoBean adModuleInfoBean;

    protected OnAdEventListener requestListener;
    /**
     * Absolute wall-clock time in milliseconds, compared with System.currentTimeMillis; it starts
     * at 0, so an ad counts as expired until setValidTime gives it a future time.
     */
    private long validTime;
    /**
     * Only setEnforeInvilid writes this flag, and it only sets it to true, so once forced invalid
     * an instance stays invalid.
     */
    private boolean enforeInvilid;
    private long createTime;//创建时间
    protected SdkAdSourceAdWrapper adWrapper;

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null silences
     * the notify methods.
     */
    public void setAdEventListener(OnAdEventListener requestListener) {
        this.requestListener = requestListener;
    }

    public int getVirtualId() {
        return virtualId;
    }

    public void setVirtualId(int virtualId) {
        this.virtualId = virtualId;
    }

    public void setAdObj(Object adObj){
        this.adObj = adObj;
    }

    public Object getAdObj() {
        return adObj;
    }

    public void setSource(int source){
        this.source = source;
    }

    public void setExtraObj(AdModuleInfoBean bean){
        this.adModuleInfoBean = bean;
    }

    public AdModuleInfoBean getExtraObj(){
        return adModuleInfoBean;
    }

    public int getType(){
        return type;
    }

    public void setRealId(String realId) {
        this.realId = realId;
    }

    public String getRealId() {
        return realId;
    }

    /**
     * The comparison is inclusive, so with validTime 1000 the ad is valid at time 1000 and invalid
     * at 1001, whatever the flag says.
     */
    public boolean isValid() {
        return System.currentTimeMillis() <= validTime && !enforeInvilid;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Each notify method passes this instance to the listener and does nothing when no listener is
     * set.
     */
    public void notityShow()  {
        if(requestListener!=null){
            requestListener.onAdAutoShowed(this);
        }
    }

    public void notityClose()  {
        if(requestListener!=null){
            requestListener.onAdAutoClosed(this);
        }
    }

    public void notifyDestroy(){
        if(requestListener!=null){
            requestListener.onAdDestroyed(this);
        }
    }

    /**
     * Membership is decided by raw type code; 51, 131, 136, 88 and 152 are the TYPE constants of
     * the interstitial subclasses in this package.
     */
    public boolean isInterstitialAd(){
        return type==19 //fb
                ||type==35 //admob
                ||type==115//applovin
                ||type==131//mintergial
                ||type==136//mintergial video
                ||type==88//unity
                ||type==51//mopub
                ||type==152//vungle
                ;
    }
    public boolean isBannerAd(){
        return type==34 //admob
                ||type==18 //fb
                ||type==50 //mopub
                ||type==114//applooin
                ;
    }

    /**
     * Covers codes 17, 23, 36, 37, 49, 113 and 129 through the per-network helpers below.
     */
    public boolean isNativeAd(){
        return isFbNativeAd()||isFbNativeBannerAd()
                ||isAdmobNativeAd()
                ||isMopubNativeAd()
                ||isAppLovinNativeAd()
                ||isMtgNativeAd()
                ;
    }

    /**
     * True for codes 18, 23, 17 and 19.
     */
    public boolean isFbAd(){
        return isFbBannerAd()
                ||isFbNativeBannerAd()
                ||isFbNativeAd()
                ||isFbInterstitialAd();
    }

    public boolean isFbNativeAd(){
        return type==17;
    }

    public boolean isFbInterstitialAd(){
        return type==19;
    }

    public boolean isFbBannerAd(){
        return type==18;
    }

    public boolean isFbNativeBannerAd(){
        return type==23;
    }
    public boolean isAdmobInterstitialAd(){
        return type==35;
    }
    /**
     * Admob native means either code 36 or code 37.
     */
    public boolean isAdmobNativeAd(){
        return isAdmobInstallAd()||isAdmobContentAd();
    }

    public boolean isAdmobInstallAd(){
        return type==36;
    }
    public boolean isAdmobContentAd(){
        return type==37;
    }
    public boolean isMopubNativeAd(){
        return type==49;
    }
    public boolean isAppLovinNativeAd(){
        return type==113;
    }
    public boolean isMtgNativeAd(){
        return type==129;
    }

    /**
     * None of these codes appears in isInterstitialAd, so no type counts as both reward and
     * interstitial.
     */
    public boolean isRewardAd(){
        return type==38//admob
                ||type==22//fb
                ||type==54//mopub
                ||type==86//unity
                ||type==102//modivation
                ||type==118//applovin
                ;
    }

    /**
     * have enforce invilid
     */
    public void setEnforeInvilid(){
        this.enforeInvilid = true;
    }

    /**
     * Empty hook that subclasses may override; calling it on the base class has no effect.
     */
    public void setAutorefreshEnabled(boolean enabled){}

    /**
     * Base result false means nothing was shown; the subclasses replace this with logic for their
     * own ad object.
     */
    public boolean show(){
        return false;
    }

    public void setAdWrapper(SdkAdSourceAdWrapper adWrapper){
        this.adWrapper = adWrapper;
    }

    public SdkAdSourceAdWrapper getAdWrapper(){
        return adWrapper;
    }

    @Override
    public String toString() {
        // Leaves out virtualId, validTime, the forced-invalid flag, createTime and adWrapper.
        return "AdSource{" +
                "source=" + source +
                ", type=" + type +
                ", realId='" + realId + '\'' +
                ", adObj=" + adObj +
                ", adModuleInfoBean=" + adModuleInfoBean +
                '}';
    }

    /**
     * Empty in the base class; subclasses release their ad object here and call super first.
     */
    public void destroy() {
    }

}
