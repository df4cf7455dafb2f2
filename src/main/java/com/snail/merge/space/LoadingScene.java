package com.snail.merge.space;

import com.calrivio.ProgressBarView;
import com.calrivio.UIScene;

import unnamed.ActionFactory;
import unnamed.Easing;
import unnamed.UIAction;

public class LoadingScene extends UIScene {
	private GameContext gameScene;
	/**
	 * Counts the bar animation and the package load. Each must call onLoadDone exactly once, or
	 * the count never reaches 0.
	 */
	private int pendingLoads = 2;

	@Override
	protected void onCreate() {
		gameScene = (GameContext) owner;
		findChild(new String[]{"m_bg"}).setSize(owner.getWidth(), owner.getHeight());
		ProgressBarView bar = (ProgressBarView) findChild(new String[]{"m_bar"});
		bar.setValue(0);
		bar.addAction(ActionFactory.sequence(new UIAction[]{
				ActionFactory.progressTo(3, 1, Easing.QuadOut),
				ActionFactory.run(action -> onLoadDone())
		}));
		// The package load starts 0.5 seconds after the bar begins; whichever finishes last opens
		// the game scene.
		runAction(ActionFactory.delay(0.5f, () -> {
			owner.loadPackage("GameScene",
				(progress, loadDone) -> {
					if (loadDone) {
						onLoadDone();
					}
				});
		}));
	}

	// Called by the bar animation and by the package load; the game scene opens after both.
	void onLoadDone() {
		pendingLoads--;
		if (pendingLoads == 0) {
			gameScene.showRendererAt("main/GameScene", 0.2f, null);
		}
	}
}
