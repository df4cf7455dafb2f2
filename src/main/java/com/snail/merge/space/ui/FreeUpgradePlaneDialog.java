/*
 * Offers to replace a plane level with a higher one, placed in a free parking slot, for a video or
 * diamonds. init takes the current plane id, derives the target with getUpgradePlaneId and shows
 * both icons and levels. Both buttons require an empty slot first. rewardNewPlane places the plane
 * through the park layer and, on success, closes the shop and opens RewardDialog with the plane
 * and slot. Closing resets this video point's ad cooldown and removes the listener.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GTextField;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.TagHelper;
import com.snail.merge.space.data.ParkingManager;

public class FreeUpgradePlaneDialog extends GDialog {
	private MainStage m_mainStage;
	private Player m_player;
	private GButton m_videoBtn;
	private GButton m_diamondBtn;
	private GNode m_curPlaneNode;
	private GNode m_newPlaneNode;
	private int m_curPlaneId;
	private int m_newPlaneId;
	private int m_diamonPrice;
	
	public FreeUpgradePlaneDialog() {
		initWithFuiUrl("main/界面/免费升级飞机界面");

		m_mainStage = (MainStage)m_stage;
		m_player = m_mainStage.m_player;
		m_videoBtn = getChild("m_videoBtn");
		m_diamondBtn = getChild("m_diamondBtn");
		
		m_diamonPrice = m_player.m_jsonMeta.m_constantConfig.freeUpgradePlane_diamondPrice;
		((GTextField)m_diamondBtn.getChild("m_priceText")).setText(String.valueOf(m_diamonPrice));
		
		m_curPlaneNode = getChild("m_curPlaneNode");
		m_newPlaneNode = getChild("m_newPlaneNode");
	}
	
	@Override
	public void init(Object[] args) {
		// args[0] is the current plane id, used both as the config key and as the level shown
		// after "Lv".
		m_curPlaneId = (int)args[0];
		m_newPlaneId = getUpgradePlaneId(m_curPlaneId);
		
		m_curPlaneNode.getChild("icon").setIconUrl("main/img/plane/" + m_player.m_jsonMeta.m_planeConfig.get(m_curPlaneId).stopImg);
		((GTextField)m_curPlaneNode.getChild("levelText")).setText("Lv" + m_curPlaneId);
		
		m_newPlaneNode.getChild("icon").setIconUrl("main/img/plane/" + m_player.m_jsonMeta.m_planeConfig.get(m_newPlaneId).stopImg);
		((GTextField)m_newPlaneNode.getChild("levelText")).setText("Lv" + m_newPlaneId);
	}
	
	@Override
	protected void onShow() {
		m_player.m_adDataManager.resetLeftPopSplitTime();
		m_mainStage.m_tagHelper.m_logEventHelper.tagFreeUpgradeEvent(2);
		// The listener does not close the dialog itself; rewardNewPlane does.
		m_player.m_eventDispatcher.addListener(GameEvent.VideoReward, this, (Object[] args) -> {
			int tag = (int)args[0];
			if(tag == TagHelper.VideoPointType.FreeUpgradePlaneVideo.ordinal()) {
				rewardNewPlane();
			}
		});
	}
	
	@Override
	protected void onClose() {
		// The cooldown is reset on every close, whichever button was used or none.
		m_player.m_adDataManager.resetAdsCd(TagHelper.VideoPointType.FreeUpgradePlaneVideo);
		m_player.m_eventDispatcher.removeListener(this);
	}
	
	@Override
	protected void initTouchEvents() {
		m_videoBtn.addClickListener(button -> {
			// The video is not started without an empty slot, so a watched video always has room
			// to place the plane.
			if(!m_player.m_parkingManager.hasEmptyPark()) {
				m_mainStage.getScene().showTips(ResultCode.LackEmptyPark);
				return;
			}
			m_mainStage.m_tagHelper.clickFreeUpgradePlaneVideoBtn();
		});
		
		m_diamondBtn.addClickListener(button -> {
			// Like the video, the diamonds are taken only while a parking slot is free for the plane.
			if(!m_player.m_parkingManager.hasEmptyPark()) {
				m_mainStage.getScene().showTips(ResultCode.LackEmptyPark);
			} else if(m_player.costDiamond(m_diamonPrice)) {
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeUpgradeEvent(7);
				m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("buy_freeUpgradePlane");
				rewardNewPlane();
			} else {
				m_mainStage.m_tagHelper.m_logEventHelper.tagFreeUpgradeEvent(8);
				m_mainStage.getScene().showTips(ResultCode.DiamondNotEnough);
			}
		});
		
		GButton closeBtn = getChild("closeBtn");
		closeBtn.addClickListener(button -> {
			close();
		});
	}
	
	private void rewardNewPlane() {
		// Placement can still fail; then no reward dialog opens and the shop stays, but this
		// dialog closes anyway.
		ParkingManager.AddPlaneToParkResult result = m_mainStage.m_parkLayer.rewardFreePlane(m_newPlaneId);
		if(result.code.isOk()) {
			// The shop is closed only after a plane was actually placed.
			m_stage.getScene().closeDialog(ShopDialog.class);
			m_stage.getScene().openDialog(RewardDialog.class, "plane", m_newPlaneId, result.parkId);
		}
		
		close();
	}
	
	/**
	 * The target is the midpoint of the current id and the highest unlocked id, rounded down, plus
	 * one while the highest is at most 10, capped at 30. For example, current 3 with highest 8
	 * gives 11/2 + 1 = 6; current 12 with highest 20 gives 16.
	 */
	private int getUpgradePlaneId(int curPlaneId) {
		int planeId;
		if(m_player.m_gameData.maxUnlockPlaneId > 10)
			planeId = (curPlaneId + m_player.m_gameData.maxUnlockPlaneId) / 2;
		else planeId = (curPlaneId + m_player.m_gameData.maxUnlockPlaneId) / 2 + 1;
		if(planeId > 30)
			planeId = 30;
		return planeId;
	}
}
