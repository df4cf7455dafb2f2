/*
 * Offers a gold grant, sized from the plane income rate, for either a video or diamonds. The
 * constructor reads the diamond price and remaining daily uses from config and computes the amount
 * once. The video button only starts the video, and the grant comes when a VideoReward event with
 * the free-gold tag arrives while the dialog is shown. Both paths open RewardDialog with "gold"
 * and the precomputed amount, then close. The listener is removed on close.
 */
package com.snail.merge.space.ui;

import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GTextField;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.TagHelper;

public class FreeGoldDialog extends GDialog {
	private MainStage m_mainStage;
	private Player m_player;
	private GButton m_videoBtn;
	private GButton m_diamondBtn;
	private GTextField m_timeLimitText;
	private GTextField m_goldText;
	
	private BigInt m_gold;
	private int m_diamonPrice;
	
	public FreeGoldDialog() {
		initWithFuiUrl("main/界面/金币不足界面");

		m_mainStage = (MainStage)m_stage;
		m_player = m_mainStage.m_player;
		m_videoBtn = getChild("m_videoBtn");
		m_diamondBtn = getChild("m_diamondBtn");
		
		m_timeLimitText = getChild("m_timeLimitText");
		m_goldText = getChild("m_goldText");
		
		m_diamonPrice = m_player.m_jsonMeta.m_constantConfig.freeGold_diamondPrice;
		((GTextField)m_diamondBtn.getChild("m_priceText")).setText(String.valueOf(m_diamonPrice));
		m_timeLimitText.setText(m_player.m_adDataManager.getLeftFreeGoldTime() + "/" + m_player.m_jsonMeta.m_constantConfig.freeGoldDailyTime);
		
		// Computed once, so the shown amount and the granted amount match even if income changes
		// while open.
		m_gold = getFreeGold();
		m_goldText.setText("+" + m_gold.toUnit());
	}
	
	/**
	 * The amount is 360 times the per-second gold, with a floor of 1000. For example, 2 per second
	 * gives 720, raised to 1000; 10 per second gives 3600.
	 */
	private BigInt getFreeGold() {
		BigInt goldPerSecond = m_player.m_parkingManager.getStopPlanePerSecondGold();
		goldPerSecond = goldPerSecond.mul(360);
		if(goldPerSecond.lessThan(1000))
			goldPerSecond = new BigInt(1000);
		return goldPerSecond;
	}
	
	@Override
	protected void onShow() {
		m_player.m_adDataManager.resetLeftPopSplitTime();
		m_mainStage.m_tagHelper.m_logEventHelper.tagFreeGoldEvent(2);
		// VideoReward fires for every video point, so the tag is compared with this dialog's
		// ordinal and other videos are ignored.
		m_player.m_eventDispatcher.addListener(GameEvent.VideoReward, this, (Object[] args) -> {
			int tag = (int)args[0];
			if(tag == TagHelper.VideoPointType.FreeGoldVideo.ordinal()) {
				m_mainStage.getScene().openDialog(RewardDialog.class, "gold", m_gold);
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
			// A daily use is counted when the button is pressed, before any reward event arrives.
			m_player.m_adDataManager.costFreeGoldTime();
			((MainStage)m_stage).m_tagHelper.clickFreeGoldVideoBtn();
		});
		
		m_diamondBtn.addClickListener(button -> {
			// costDiamond reports whether payment succeeded; only then is a use counted and the
			// reward opened. The event is logged with 7 on success and 8 on shortage.
			if(m_player.costDiamond(m_diamonPrice)) {
				m_player.m_adDataManager.costFreeGoldTime();
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeGoldEvent(7);
				m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("buy_freeGold");
				m_mainStage.getScene().openDialog(RewardDialog.class, "gold", m_gold);
				close();
			} else {
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeGoldEvent(8);
				m_mainStage.getScene().showTips(ResultCode.DiamondNotEnough);
			}
		});
		
		GButton closeBtn = getChild("closeBtn");
		closeBtn.addClickListener(button -> {
			close();
		});
	}
}
