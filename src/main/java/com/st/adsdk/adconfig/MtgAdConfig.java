package com.st.adsdk.adconfig;

/**
 * Description:Mtg广告配置信息
 * <p>
 */
public class MtgAdConfig extends AbsAdConfig {
}
