/*
 * Root game object: it ties the ad manager to game state and manages the resource and lifecycle
 * hooks. The constructor loads metadata, reads the log flag and config map from the ad manager,
 * and registers GameEventBridge as its ad player. It also sets up a timed call to engine.refresh.
 * reloadResources builds config, player and logic fresh each time, and unloadResources releases
 * them. onEnter and resetInput resume and pause the player and current page. On desktop it also
 * adds debug hotkeys that open popups and change level or language.
 */
package com.snail.merge.space;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.BigInt;
import com.calrivio.GameRoot;
import com.calrivio.Logger;

import unnamed.CoinRewardPopup;
import unnamed.Engine;
import unnamed.LuckyWheelPopup;
import unnamed.OfflineIncomePopup;
import unnamed.RankPopup;
import unnamed.RatePopup;
import unnamed.RewardPopup;
import unnamed.RunningApp;
import unnamed.SettingsPopup;
import unnamed.ShopPopup;
import unnamed.SignInPopup;
import unnamed.SpeedUpPopup;
import unnamed.UnlockPopup;

public class GameContext extends GameRoot {
	/**
	 * Rebuilt on every reloadResources.
	 */
	public ValueConfig valueConfig;

	/**
	 * Null after unloadResources until the next reloadResources, and the bridge calls it without
	 * checking.
	 */
	public GameLogic gameLogic;
	public Player player;

	public AdManager engine;
	public GameEventBridge eventBridge;
	/**
	 * Filled once from engine.getParams in the constructor and read by getBoolConfig.
	 */
	public ObjectMap<String, Object> configMap;

	// Forwards ad callbacks to the game logic, mostly on the render thread.
	static class GameEventBridge implements AdPlayer {
		public int cardAdCount = 0;

		private GameContext game;

		GameEventBridge(GameContext game) {
			this.game = game;
		}

		/**
		 * After this, every forward below becomes a no-op.
		 */
		@Override
		public void destroy() {
			game = null;
		}

		@Override
		public void show(int index) {
		}

		@Override
		public void onCardAdShow() {
			// onCardAdShow raises cardAdCount and onCardAdFinish lowers it; the logic calls are posted
			// to the render thread.
			cardAdCount += 1;

			Engine.app.postRunnable(() -> {
				// Checked inside the runnable because destroy may clear game before it runs.
				if (game != null) {
					game.gameLogic.openCardAd();
				}
			});
		}

		@Override
		public void onCardAdFinish(String reason) {
			cardAdCount -= 1;
			Engine.app.postRunnable(() -> {
				if (game != null) {
					game.gameLogic.onCardAdFinish(reason);
				}
			});
		}

		/**
		 * These three run on the calling thread, while card, info and tag events are posted to the
		 * render thread.
		 */
		@Override
		public void onVideoAdFinish(int poolId, String result) {
			if (game != null) game.gameLogic.onVideoResult(poolId, result);
		}

		@Override
		public void showAt(int poolId, int position) {
			if (game != null) game.gameLogic.onVideoShown(poolId, position);
		}

		@Override
		public void hideAt(int poolId, int position) {
			if (game != null) game.gameLogic.onVideoClosed(poolId, position);
		}

		@Override
		public void setAdInfos(Array<AdInfo> infos) {
			Engine.app.postRunnable(() -> {
				if (game != null) game.gameLogic.onAdInfos(infos);
			});
		}

		@Override
		public void hideByTag(String tag) {
			Engine.app.postRunnable(() -> {
				if (game != null) game.gameLogic.dispatchEvent(tag);
			});
		}
	}

	public GameContext(AdManager adSdk) {
		// Loaded here, and reloaded in reloadResources only if unloadResources has cleared it.
		loadTask = new JsonMeta();
		loadTask.load();

		this.engine = adSdk;
		// Logging is on only when the ad manager's "isLog" flag is true, and off by default.
		Logger.enabled = engine.checkFlag("isLog", false);

		eventBridge = new GameEventBridge(this);
		// Registering the bridge lets ad callbacks reach this game.
		engine.setAdPlayer(eventBridge);

		configMap = engine.getParams();

		// Sets up a named timed task that calls engine.refresh.
		tweens.schedule(1, () -> engine.refresh(), "SyncDynamicStateToMap", -1);

	}

	@Override
	public void reloadResources() {
		if (loadTask == null) {
			loadTask = new JsonMeta();
			loadTask.load();
		}

		// All three are replaced on each reload, and the old instances are dropped.
		valueConfig = new ValueConfig(this);
		valueConfig.loadDefaultConfig();

		player = new Player(this);
		player.load();

		gameLogic = new GameLogic(this);

		super.reloadResources();
	}

	@Override
	public void unloadResources() {
		if (loadTask != null) {
			loadTask.unload();
			loadTask = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}

		gameLogic = null;
	}

	@Override
	protected void onInit() {
		// Debug hotkeys, desktop only
		if (Engine.app.getType() == RunningApp.Kind.Desktop) {
			this.addKeyListener(new KeyListener() {
				@Override
				public boolean handleInputKey(int keycode) {
					// Keys are ignored until the game has started.
					if (!started) return false;
					Logger.log("按键", keycode);

					if (keycode == Keys.NUM_1) {
						// NUM_1, NUM_2 and NUM_5 cast the current page to TipScene, so they throw on any
						// other page.
						TipScene scene = (TipScene) currentPage;
						scene.menu.open();
					}
					if (keycode == Keys.NUM_2) {
						TipScene scene = (TipScene) navigator.getCurrentPage();
						scene.board.clear();
					}
					if (keycode == Keys.NUM_3) {
						currentPage.openPopup(SettingsPopup.class);
					}
					if (keycode == Keys.NUM_4) {
						currentPage.openPopup(ShopPopup.class);
					}

					if (keycode == Keys.NUM_5) {
						TipScene scene = (TipScene) currentPage;
						scene.board.spawn(10001, new Vector2(270, 400), 10000);
					}

					if (keycode == Keys.A) {
						currentPage.openPopup(OfflineIncomePopup.class, new BigInt("1234500"), 2);
					}
					if (keycode == Keys.B) {
						currentPage.openPopup(SignInPopup.class);
					}
					if (keycode == Keys.C) {
						currentPage.openPopup(LuckyWheelPopup.class);
					}
					if (keycode == Keys.D) {
						currentPage.openPopup(UnlockPopup.class, 1);
					}

					if (keycode == Keys.E) {
						currentPage.openPopup(SpeedUpPopup.class, 10);
					}

					if (keycode == Keys.F) {
						currentPage.openPopup(CoinRewardPopup.class, new BigInt("1234500"));
					}

					if (keycode == Keys.G) {
						currentPage.openPopup(RankPopup.class);
					}

					if (keycode == Keys.H) {
						currentPage.openPopup(RewardPopup.class, "gold", new BigInt("1234500"));
					}
					if (keycode == Keys.I) {
						currentPage.openPopup(RewardPopup.class, "diamond", 123);
					}
					if (keycode == Keys.J) {
						// Passes the player's current maximum plane level along with a count of
						// 12.
						currentPage.openPopup(RewardPopup.class, "plane", 12, player.planes.getMaxLevel());
					}
					if (keycode == Keys.K) {
						currentPage.openPopup(RewardPopup.class, "limit");
					}
					if (keycode == Keys.L) {
						currentPage.openPopup(RewardPopup.class, "park");
					}
					if (keycode == Keys.M) {
						currentPage.openPopup(RatePopup.class);
					}

					if (keycode == Keys.EQUALS || keycode == Keys.PLUS) {
						player.levelUp();
					}
					// Level drops only above 1, so level 1 is the floor, and the change is saved
					// right away.
					if (keycode == Keys.MINUS && player.getLevel() > 1) {
						player.changeLevel(false);
						player.save();
					}

					// Switches to the language after the current one in the list
					if (keycode == Keys.NUMPAD_3) {
						// With only "zh" in the list: if the current code is "zh", index 0 is the
						// last one and next wraps to "zh"; any other code leaves next as the empty
						// string, which is passed on as is.
						String[] lang = new String[]{"zh"};
						String old = player.settings.languageCode;
						String next = "";
						for (int i = 0; i < lang.length; i++) {
							String str = lang[i];
							if (str.equals(old)) {
								if (lang.length - 1 == i) {
									next = lang[0];
								} else {
									next = lang[i + 1];
								}
							}
						}
						player.setLanguage(next);
					}

					// Each key is left unconsumed, so other listeners still see it.
					return false;
				}
			});
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Needs a player, so this must not run between unloadResources or dispose and the next
		// reloadResources.
		player.update(delta);
	}

	@Override
	public void dispose() {
		super.dispose();

		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onEnter() {
		// The player resumes before the current page is started; resetInput pauses them in the
		// same order.
		super.onEnter();
		if (player != null) player.onResume();
		if (currentPage != null) {
			currentPage.onStart();
		}
	}

	@Override
	public void resetInput() {
		super.resetInput();
		if (player != null) player.onPause();
		if (currentPage != null) {
			currentPage.onStop();
		}
	}

	/**
	 * Returns def when there is no map or no key. A present value must be a Boolean: another type
	 * throws ClassCastException, and a null value throws on unboxing.
	 */
	public boolean getBoolConfig(String key, boolean def) {
		if (configMap == null) return def;
		if (configMap.containsKey(key)) {
			return ((Boolean) configMap.get(key)).booleanValue();
		}
		return def;
	}
}
