package com.st.adsdk.adconfig;

/**
 * Description:Vungle广告配置信息
 * <p>
 */
public class VungleAdConfig extends AbsAdConfig {
}
