/*
 * Offers to raise the fighting-plane limit for a video or diamonds. The constructor shows the
 * diamond price and the current fighting count over the total limit. Both paths call
 * rewardLimitCount and then open RewardDialog with "limit". The video path grants only when a
 * matching VideoReward event arrives while the dialog is shown.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GTextField;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.TagHelper;

public class FreeLimitDialog extends GDialog {
	private MainStage m_mainStage;
	private Player m_player;
	private GButton m_videoBtn;
	private GButton m_diamondBtn;
	
	private int m_diamonPrice;
	
	public FreeLimitDialog() {
		initWithFuiUrl("main/界面/免费上阵数界面");

		m_mainStage = (MainStage)m_stage;
		m_player = m_mainStage.m_player;
		m_videoBtn = getChild("m_videoBtn");
		m_diamondBtn = getChild("m_diamondBtn");
		
		// The price and the "count/total" label, e.g. "5/8", are read once here, so they do not
		// refresh while the dialog is open.
		m_diamonPrice = m_player.m_jsonMeta.m_constantConfig.freeLimit_diamondPrice;
		((GTextField)m_diamondBtn.getChild("m_priceText")).setText(String.valueOf(m_diamonPrice));
		((GTextField)getChild("limitCountText")).setText(m_player.m_parkingManager.getFightingPlaneCount() + "/" + m_player.m_gameData.totalLimitCount);
	}
	
	@Override
	protected void onShow() {
		m_player.m_adDataManager.resetLeftPopSplitTime();
		m_mainStage.m_tagHelper.m_logEventHelper.tagFreeLimitEvent(2);
		// Only the free-limit video tag grants, and the limit is raised before the reward dialog
		// opens.
		m_player.m_eventDispatcher.addListener(GameEvent.VideoReward, this, (Object[] args) -> {
			int tag = (int)args[0];
			if(tag == TagHelper.VideoPointType.FreeLimitVideo.ordinal()) {
				m_player.rewardLimitCount();
				m_mainStage.getScene().openDialog(RewardDialog.class, "limit");
				close();
			}
		});
	}
	
	@Override
	protected void onClose() {
		m_player.m_eventDispatcher.removeListener(this);
	}
	
	@Override
	protected void initTouchEvents() {
		// No use counter is spent here; the press only starts the video.
		m_videoBtn.addClickListener(button -> {
			((MainStage)m_stage).m_tagHelper.clickFreeLimitVideoBtn();
		});
		
		m_diamondBtn.addClickListener(button -> {
			// On failure, nothing is granted and the dialog stays open with a tip.
			if(m_player.costDiamond(m_diamonPrice)) {
				m_player.rewardLimitCount();
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeLimitEvent(7);
				m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("buy_freeLimit");
				m_mainStage.getScene().openDialog(RewardDialog.class, "limit");
				close();
			} else {
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeLimitEvent(8);
				m_mainStage.getScene().showTips(ResultCode.DiamondNotEnough);
			}
		});
		
		GButton closeBtn = getChild("closeBtn");
		closeBtn.addClickListener(button -> {
			close();
		});
	}
}
