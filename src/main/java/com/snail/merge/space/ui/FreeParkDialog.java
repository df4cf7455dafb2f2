/*
 * Offers an extra parking slot for a video or diamonds, following the same pattern as the other
 * offer dialogs. The constructor shows the price and occupied over total slots. init takes an
 * optional tag, which is passed along with every logged event. A matching VideoReward event or a
 * successful diamond payment calls rewardParkCount, opens RewardDialog with "park" and closes.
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

public class FreeParkDialog extends GDialog {
	/**
	 * Stays 0 when init gets no arguments.
	 */
	private int m_tag;
	private MainStage m_mainStage;
	private Player m_player;
	private GButton m_videoBtn;
	private GButton m_diamondBtn;
	
	private int m_diamonPrice;
	
	public FreeParkDialog() {
		initWithFuiUrl("main/界面/免费停机坪界面");

		m_mainStage = (MainStage)m_stage;
		m_player = m_mainStage.m_player;
		m_videoBtn = getChild("m_videoBtn");
		m_diamondBtn = getChild("m_diamondBtn");
		
		// The count label shows occupied slots over total, where occupied is total minus empty,
		// e.g. 6 total with 2 empty shows "4/6".
		m_diamonPrice = m_player.m_jsonMeta.m_constantConfig.freePark_diamondPrice;
		((GTextField)m_diamondBtn.getChild("m_priceText")).setText(String.valueOf(m_diamonPrice));
		((GTextField)getChild("parkCountText")).setText((m_player.m_gameData.totalParkCount - m_player.m_parkingManager.getEmptyParkCount()) + "/" + m_player.m_gameData.totalParkCount);
	}
	
	@Override
	public void init(Object[] args) {
		// The guard lets callers open the dialog with no arguments.
		if(args != null && args.length > 0) {
			m_tag = (int)args[0];
		}
	}
	
	@Override
	protected void onShow() {
		m_player.m_adDataManager.resetLeftPopSplitTime();
		m_mainStage.m_tagHelper.m_logEventHelper.tagFreeParkEvent(2, m_tag);
		// Other video points share this event, so only the free-park ordinal grants a slot.
		m_player.m_eventDispatcher.addListener(GameEvent.VideoReward, this, (Object[] args) -> {
			int tag = (int)args[0];
			if(tag == TagHelper.VideoPointType.FreeParkVideo.ordinal()) {
				m_player.rewardParkCount();
				m_mainStage.getScene().openDialog(RewardDialog.class, "park");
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
		m_videoBtn.addClickListener(button -> {
			m_mainStage.m_tagHelper.clickFreeParkVideoBtn();
		});
		
		m_diamondBtn.addClickListener(button -> {
			// The slot is granted before logging and before the reward dialog opens. On failure,
			// code 8 is logged and a tip shown.
			if(m_player.costDiamond(m_diamonPrice)) {
				m_player.rewardParkCount();
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeParkEvent(7, m_tag);
				m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("buy_freePark");
				m_mainStage.getScene().openDialog(RewardDialog.class, "park");
				close();
			} else {
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeParkEvent(8, m_tag);
				m_mainStage.getScene().showTips(ResultCode.DiamondNotEnough);
			}
		});
		
		GButton closeBtn = getChild("closeBtn");
		closeBtn.addClickListener(button -> {
			close();
		});
	}
}
