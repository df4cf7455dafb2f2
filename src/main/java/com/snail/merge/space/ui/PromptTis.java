/*
 * Floating message label whose text is set by warning. On entering the stage it centres itself at
 * half the stage width and 0.3 of its height. It then fades and scales in while rising 60 over 0.6
 * seconds, drifts up 30 more while fading out over 0.8 seconds, and removes itself.
 */
package com.snail.merge.space.ui;

import com.calrivio.GLabel;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;

public class PromptTis extends GLabel {
    public PromptTis() {
        super();
        initWithFuiUrl("main/通用组件/通用提示");
    }

    public void warning(String str){
        setTitle(str);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        setPivotXY(0.5f, 0.5f);

        util.setToCenter(this, m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.3f);

        runAction(tw.Sequence(tw.Delay(0), tw.AlphaTo(0.6f, 1, EaseType.QuintOut)));
        runAction(tw.Sequence(tw.Delay(0), tw.ScaleTo(0.6f, 1, EaseType.QuintOut)));

        runAction(tw.Sequence(tw.Delay(0), tw.MoveBy(0.6f, 0, -60f, EaseType.QuintOut)));
        runAction(tw.Sequence(tw.Delay(0.6f), tw.MoveBy(0.8f, 0, -30f, EaseType.QuadInOut)));

        runAction(tw.Sequence(tw.Delay(0.6f), tw.AlphaTo(0.8f, 0),
                tw.Callback(action -> {
                }),
                tw.RemoveSelf()
        ));
    }





}
