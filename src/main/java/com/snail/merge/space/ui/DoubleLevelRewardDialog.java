/*
 * Shows a reward of gold and diamonds, keeps the player's current gold and diamond totals on
 * screen, and pays the reward out when the dialog closes. The constructor binds the layout nodes,
 * sizes the background and starts the particle and light effects. init receives the amounts and
 * decides whether one or both reward nodes show. onShow subscribes to balance-change events, and
 * onClose credits the amounts, plays drop effects and unsubscribes. init must run before close,
 * because onClose reads the gold amount.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GTextField;
import com.calrivio.Timer;
import com.calrivio.tween.tw;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class DoubleLevelRewardDialog extends GDialog {
	private Player m_player;
	private MainStage m_mainStage;
	private Timer m_timer = new Timer();
	
	private GTextField m_goldText;
	private GTextField m_diamondText;
	private GNode m_goldRewardNode;
	private GNode m_diamondRewardNode;
	/**
	 * Set only by init and dereferenced in onClose, so a dialog closed without init throws.
	 */
	private BigInt m_goldCount;
	private int m_diamondCount;
	
	public DoubleLevelRewardDialog() {
		initWithFuiUrl("main/界面/双倍升级奖励界面");

		m_mainStage = (MainStage)m_stage;
		m_player = m_mainStage.m_player;
		m_goldText = getChild("m_goldNode").getChild("text");
		m_diamondText = getChild("m_diamondNode").getChild("text");
		m_goldRewardNode = getChild("m_goldRewardNode");
		m_diamondRewardNode = getChild("m_diamondRewardNode");
		
		getChild("m_background").setSize(m_mainStage.getWidth(), m_mainStage.getHeight());
		
		initParticle();
		initLightEffect();
		
		// Fills the balance labels once now; later changes arrive through the listeners added in
		// onShow.
		updateGold();
		updateDiamond();
		scheduleUpdate();
	}
	
	@Override
	public void init(Object[] args) {
		// args[0] must be a BigInt and args[1] an Integer, or the casts throw.
		m_goldCount = (BigInt)args[0];
		m_diamondCount = (int)args[1];
		
		// Diamonds only: the gold node is hidden and the diamond node is centred at full scale,
		// e.g. x = 360 on a 720-wide stage.
		if(m_goldCount.isZero() && m_diamondCount != 0) {
			m_diamondRewardNode.setScale(1);
			m_goldRewardNode.setVisible(false);
			m_diamondRewardNode.setX(m_stage.getWidth() * 0.5f);
		}
		
		// Gold only: the mirror case, hiding diamonds and centring the gold node.
		if(!m_goldCount.isZero() && m_diamondCount == 0) {
			m_diamondRewardNode.setVisible(false);
			m_goldRewardNode.setScale(1);
			m_goldRewardNode.setX(m_stage.getWidth() * 0.5f);
		}
		
		if(!m_goldCount.isZero() && m_diamondCount != 0) 
			;
		
		((GTextField)m_goldRewardNode.getChild("text")).setText(m_goldCount.toUnit());
		((GTextField)m_diamondRewardNode.getChild("text")).setText(String.valueOf(m_diamondCount));
	}
	
	@Override
	protected void onShow() {
		// Registering with this as owner lets onClose drop both listeners with a single
		// removeListener call.
		m_player.m_eventDispatcher.addListener(GameEvent.player_gold_changed, this, (Object[] args) -> {
			updateGold();
		});
		
		m_player.m_eventDispatcher.addListener(GameEvent.player_diamond_changed, this, (Object[] args) -> {
			updateDiamond();
		});
	}
	
	@Override
	protected void onClose() {
		// Zero amounts are skipped, so nothing is credited and no drop effect plays for them.
		if(!m_goldCount.isZero()) {
			m_player.addGold(m_goldCount);
			Vector2 pos = m_goldRewardNode.getWorldPosition();
			// The effect starts at the reward node's world position, so the drop appears to come
			// from where the amount was shown.
			m_mainStage.m_gameScene.showSuperGoldDropEffect("gold", true, 50, pos, m_goldCount.toUnit());
		}

		if(m_diamondCount != 0) {
			m_player.addDiamond(m_diamondCount);
			Vector2 pos = m_diamondRewardNode.getWorldPosition();
			m_mainStage.m_gameScene.showSuperGoldDropEffect("diamond", true, 50, pos, String.valueOf(m_diamondCount));
		}
		
		// These run on every close, whatever the amounts were.
		m_player.m_guideManger.allowOpenfun();
		m_player.setMaxLevelReward();
		m_player.m_eventDispatcher.removeListener(this);
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		// m_timer advances only here, so anything scheduled on it runs in step with the dialog's
		// frame updates.
		m_timer.update(delta);
	}
	
	private void updateGold() {
		m_goldText.setText(m_player.m_gameData.gold.toUnit());
	}
	
	private void updateDiamond() {
		m_diamondText.setText(String.valueOf(m_player.m_gameData.diamond));
	}
	
	@Override
	protected void initTouchEvents() {
		GButton closeBtn = getChild("closeBtn");
		closeBtn.addClickListener(button -> {
			close();
		});
	}
	
	private void initParticle() {
		GParticle particle;
		GNode particleLayer = getChild("particleLayer");
		particle = new GParticle("res/particles/StarrySky.plist");
		particleLayer.addChild(particle);
		// The particle sits at the horizontal centre and 40% of the stage height.
		particle.setXY(m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.4f);
	}
	
	private void initLightEffect() {
		// Both lights get the same rotation, so they turn in step.
		m_goldRewardNode.getChild("light").runAction(tw.RotateBy(5, 180)).repeat(-1);
		m_diamondRewardNode.getChild("light").runAction(tw.RotateBy(5, 180)).repeat(-1);
	}
}
