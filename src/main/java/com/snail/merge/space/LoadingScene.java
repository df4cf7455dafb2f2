/*
 * Loading screen that opens the game scene only after two things finish: a three-unit progress bar
 * animation and the asynchronous load of the GameScene assets. Each calls onLoadDone, which counts
 * down pendingLoads.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.GProgressBar;
import com.calrivio.GScene;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;

public class LoadingScene extends GScene {
	/**
	 * One count for each completion source; the scene switches when it reaches 0.
	 */
	private int pendingLoads = 2;

	@Override
	protected void afterFuiComponent(JsonValue json) {
		super.afterFuiComponent(json);
		// Stretches the background to the full stage size.
		getChild("m_bg").setSize(m_stage.getWidth(), m_stage.getHeight());
		GProgressBar bar = getChild("m_bar");
		bar.setPercent(0);
		// The bar fills from 0 to full over 3 units with quad-out easing, then reports done.
		bar.runAction(tw.Sequence(
				tw.PercentTo(3, 1, EaseType.QuadOut),
				tw.Callback(action -> onLoadDone())
		));
		// The asset load starts after a 0.5 delay, so it overlaps with the bar animation.
		runAction(tw.Callback(0.5f, action -> {
			m_stage.loadSceneAsset("GameScene",
				(progress, loadDone) -> {
					// Intermediate progress calls are ignored; only the final one counts.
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
			m_stage.switchScene("main/GameScene", 0.2f, null);
		}
	}
}
