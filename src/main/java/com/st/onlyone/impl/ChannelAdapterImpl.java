/*
 * Reacts to channel-tracking callbacks. When the channel changes, it registers the four
 * attribution values from BuyUserManager as statistics super properties. When channel data
 * changes, it posts the A/B test request again and sends an alive signal through the statistics
 * config.
 */
package com.st.onlyone.impl;

import com.snail.statics.SnailStaticsAPI;
import com.st.ablibrary.ABTestManager;
import com.st.channeltrack.BuyUserManager;
import com.st.channeltrack.IChannelAdapter;

public class ChannelAdapterImpl implements IChannelAdapter {
    @Override
    public void onChannelChange() {
        SnailStaticsAPI.sharedInstance().registerSuperProperty("media_source", BuyUserManager.getMediaSource());
        SnailStaticsAPI.sharedInstance().registerSuperProperty("campaign", BuyUserManager.getMediaCampaign());
        SnailStaticsAPI.sharedInstance().registerSuperProperty("adset", BuyUserManager.getAdsetAdsetID());
        SnailStaticsAPI.sharedInstance().registerSuperProperty("adgroup", BuyUserManager.getAdgroupAdgroupID());
    }

    @Override
    public void onChannelDataChange() {
        // The A/B request is posted before the alive signal. Both run on every data change, and
        // neither has a guard against repeated calls.
        ABTestManager.getInstance().postRequest();
        SnailStaticsAPI.sharedInstance().getConfig().activeAlive().alive();
    }
}
