/*
 * Acts as the game's root stage: it binds to the platform SDK, loads config, player and tag
 * helper, drives the player each frame and passes lifecycle events on to it. The SDK calls back
 * into the game through the nested GameHelper, which forwards ad and purchase events to the
 * TagHelper. SDK states are cached in a map, resynced by a timer and read through isSdkStateValid.
 * loadAssets must run before update, since update uses the player without a null check.
 */
package com.snail.merge.space;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.BigInt;
import com.calrivio.GStage;
import com.calrivio.util;
import com.snail.merge.space.game.FightingLayer;
import com.snail.merge.space.game.ParkLayer;
import com.snail.merge.space.ui.FreeGoldDialog;
import com.snail.merge.space.ui.GuideLayer;
import com.snail.merge.space.ui.OfflineRewardDialog;
import com.snail.merge.space.ui.TopLayer;

public class MainStage extends GStage
{
	public ObjectMap<String, Object> m_sdkStates;

	public ValueConfig m_valueConfig;
	public FightingLayer m_fightingLayer;
	public ParkLayer m_parkLayer;
	public TopLayer m_topLayer;
	public GuideLayer m_guideLayer;

	public GameSdkInterface m_sdk;

	public Player m_player;

	public GameScene m_gameScene;
	public TagHelper m_tagHelper;
	public GameHelper m_gameHelper;

	public MainStage(GameSdkInterface sdk)
	{
		// Metadata is loaded here so it exists before the SDK helper is wired up; loadAssets
		// reloads it only if unloadData has cleared it.
		m_metadata = new JsonMeta();
		m_metadata.load();

		m_sdk = sdk;

		util.IsLog = m_sdk.hasOption("isLog", false);
		m_gameHelper = new GameHelper(this);
		m_sdk.setHelper(m_gameHelper);

		// The returned map is kept and read by isSdkStateValid, and the named timer below asks the
		// SDK to resync its states.
		m_sdkStates = m_sdk.getSdkStates();
		m_timer.setTimer(1, () -> {
			m_sdk.syncSdkStates();
		}, "SyncDynamicStateToMap", -1);
	}

	public void loadAssets()
	{
		// The metadata is null only after unloadData, so a reload after unloading rebuilds it.
		if (m_metadata == null)
		{
			m_metadata = new JsonMeta();
			m_metadata.load();
		}

		m_valueConfig = new ValueConfig(this);
		m_valueConfig.loadDefaultConfig();

		m_player = new Player(this);
		m_player.load();

		m_tagHelper = new TagHelper(this);

		// The stage's own objects are created before the base class loads its assets.
		super.loadAssets();
	}

	public void unloadData()
	{
		if (m_metadata != null)
		{
			m_metadata.dispose();
			m_metadata = null;
		}
		if (m_player != null)
		{
			m_player.dispose();
			m_player = null;
		}

		// Each member is disposed and then nulled, so a later unloadData or onDispose skips what
		// is already gone instead of disposing it twice.
		m_tagHelper = null;
	}

	protected void onEnter()
	{
		// debug shortcuts, desktop only
		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
			addKeyDownListener(new KeyDownListener()
			{
				public boolean onKeyDown(int keycode)
				{
					// Keys are ignored until a scene exists and data is loaded, because every
					// shortcut below touches the player or the scene.
					if (m_gameScene == null || m_isLoadedData == false)
						return false;

					util.logDebug("按键", keycode);
					if (keycode == Keys.A)
						m_scene.openDialog(OfflineRewardDialog.class, new BigInt(155555555));
					if (keycode == Keys.G)
						m_player.m_guideManger.jumpGuide();
					if (keycode == Keys.C)
						m_stage.getScene().openDialog(FreeGoldDialog.class);
					if (keycode == Keys.D)
						m_parkLayer.showLimitGuide();
					if (keycode == Keys.E)
						m_parkLayer.showParkGuide();
					if (keycode == Keys.EQUALS || keycode == Keys.PLUS)
					{
						m_player.levelUp();
					}
					// Lowers the level by two and then calls levelUp. The level > 1 guard keeps
					// the result at zero or above, e.g. level 2 becomes 0 before levelUp runs.
					if (keycode == Keys.MINUS && m_player.m_gameData.level > 1)
					{
						m_player.m_gameData.level -= 2;
						m_player.levelUp();
					}

					// Returns false for every key, so the event is never reported as consumed.
					return false;
				}
			});
	};

	public void update(float delta)
	{
		super.update(delta);

		// Runs after the base update and uses m_player without a check, so loadAssets must already
		// have run.
		m_player.update(delta);
	}

	public void onDispose()
	{
		super.onDispose();

		// Guarded because unloadData may already have disposed and nulled the player.
		if (m_player != null)
		{
			m_player.dispose();
			m_player = null;
		}
	}

	public void onEnterBackground()
	{
		super.onEnterBackground();

		if (m_player != null)
			m_player.onEnterBackground();
	}

	public void onEnterForeground()
	{
		super.onEnterForeground();

		if (m_player != null)
			m_player.onEnterForeground();
	}

	/**
	 * Returns defaultValid when no map was obtained or the key is absent. A present value is
	 * unboxed as a Boolean, so a non-Boolean value throws ClassCastException and a null value
	 * throws NullPointerException.
	 */
	public boolean isSdkStateValid(String stateName, boolean defaultValid)
	{
		if (m_sdkStates == null)
			return defaultValid;

		if (m_sdkStates.containsKey(stateName))
		{
			return (boolean) m_sdkStates.get(stateName);
		}
		else
			return defaultValid;
	}

	/**
	 * Forwards SDK callbacks to the stage's TagHelper; each callback does nothing once destroy has
	 * cleared m_stage.
	 */
	static class GameHelper implements GameHelperInterface
	{
		private MainStage m_stage;

		GameHelper(MainStage stage)
		{
			m_stage = stage;
		}

		@Override
		public void onVideoAdFinish(int pointIndex, String adsSource)
		{
			if (m_stage == null)
				return;

			// Video callbacks call TagHelper on whatever thread the SDK uses, unlike the card and
			// purchase callbacks below.
			m_stage.m_tagHelper.onVideoFinish(pointIndex, adsSource);
		}

		@Override
		public void onVideoAdShow(int pointIndex, int placementId)
		{
			if (m_stage == null)
				return;

			m_stage.m_tagHelper.onVideoAdShow(pointIndex, placementId);
		}

		@Override
		public void onVideoAdClick(int pointIndex, int placementId)
		{
			if (m_stage == null)
				return;

			m_stage.m_tagHelper.onVideoAdClick(pointIndex, placementId);
		}

		@Override
		public void onABDataUpdate(int ABType)
		{
		}

		@Override
		public void destroy()
		{
			m_stage = null;
		}

		/**
		 * Counts shown card ads minus finished ones. It changes at once on the calling thread,
		 * before the posted TagHelper work runs.
		 */
		public int m_cardAdCount = 0;

		@Override
		public void onCardAdShow()
		{
			m_cardAdCount++;
			// Posted to the libGDX render thread. m_stage is checked again inside because destroy
			// may run before the runnable does.
			Gdx.app.postRunnable(() -> {
				if (m_stage != null)
					m_stage.m_tagHelper.onCardAdShow();
			});
		}

		@Override
		public void onCardAdFinish(String adsSource)
		{
			m_cardAdCount--;
			Gdx.app.postRunnable(() -> {
				if (m_stage != null)
					m_stage.m_tagHelper.onCardAdFinish(adsSource);
			});
		}

		@Override
		public void onPurchaseQueryFinish(Array<PurchaseState> stateList)
		{
			Gdx.app.postRunnable(() -> {
				if (m_stage != null)
					m_stage.m_tagHelper.onPurchaseQueryFinish(stateList);
			});
		}

		@Override
		public void onPurchaseSuccess(String skuId)
		{
			Gdx.app.postRunnable(() -> {
				if (m_stage != null)
					m_stage.m_tagHelper.onPurchaseSuccess(skuId);
			});
		}
	}
}
