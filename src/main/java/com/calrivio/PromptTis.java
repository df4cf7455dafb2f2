/*
 * Shows a short floating message label that is built from a packaged UI resource; warning sets its
 * text. When it enters the stage it centers itself at half the stage width and 30% of its height.
 * In the first 0.6 s it fades and scales to full and rises 60 units. From 0.6 s it drifts up
 * another 30 units over 0.8 s while fading out, and then it removes itself.
 */
package com.calrivio;

import com.calrivio.tween.Action;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;

public class PromptTis  extends GLabel {

    public PromptTis() {
       this.initWithFuiUrl("main/通用组件/通用提示");
    }

    public void warning(String msg) {
        this.setTitle(msg);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // The pivot is set to the middle so the scale tween grows the label from its center.
        this.setPivotXY(0.5f, 0.5f);
        util.setToCenter(this, m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.3f);

        this.runAction(tw.Sequence(
                tw.Delay(0.0f),
                tw.AlphaTo(0.6f, 1.0f, EaseType.QuintOut)
        ));

        this.runAction(tw.Sequence(
                tw.Delay(0.0f),
                tw.ScaleTo(0.6f, 1.0f, EaseType.QuintOut)
        ));
        this.runAction(tw.Sequence(
                tw.Delay(0.0f),
                tw.MoveBy(0.6f, 0, -60.0f, EaseType.QuintOut)
        ));

        this.runAction(tw.Sequence(
                tw.Delay(0.6f),
                tw.MoveBy(0.8f, 0, -30.0f, EaseType.QuadInOut)
        ));
        // Because RemoveSelf comes after the fade, each prompt shows once and then leaves the
        // tree.
        this.runAction(tw.Sequence(
                tw.Delay(0.6f),
                tw.AlphaTo(0.8f, 0),
                tw.Callback((Action action) -> {
                }),
                tw.RemoveSelf()
        ));


    }
}
