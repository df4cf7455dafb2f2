/*
 * Full-screen quit prompt: the leave button asks libGDX to exit, while the stay and close buttons
 * only dismiss the dialog.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.Gdx;
import com.calrivio.GButton;
import com.calrivio.GDialog;

public class ExitGameDialog extends GDialog {
	public ExitGameDialog() {
		initWithFuiUrl("main/界面/退出游戏界面");
		setSize(m_stage.getWidth(), m_stage.getHeight());
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// Z-order 200 is set on entering, so the prompt draws above lower-ordered siblings.
		setZorder(200);
	}
	
	@Override
	protected void onShow() {

	}
	
	@Override
	protected void initTouchEvents() {
		GButton leaveBtn = getChild("m_leaveBtn");
		leaveBtn.addClickListener(button -> {
			// Gdx.app.exit only schedules shutdown, so close still runs afterwards.
			Gdx.app.exit();
			close();
		});
		
		GButton stayBtn = getChild("m_stayBtn");
		stayBtn.addClickListener(button -> {
			close();
		});

		GButton closeBtn = getChild("closeBtn");
		closeBtn.addClickListener(button -> {
			close();
		});
	}
}
