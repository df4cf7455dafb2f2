package com.snail.merge.space.ui;

import com.calrivio.GLabel;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.ResultCode;

/**
 * Toast of the scene (GScene.showTips): a text and/or an icon that pops in at 30% of the stage
 * height, rises, fades out and removes itself after the delay (1.4 s unless given).
 */
public class BigTis extends GLabel {
    private final float m_delay;

    public BigTis() {
        this(1.4f);
    }

    public BigTis(int delaySeconds) {
        this((float) delaySeconds);
    }

    private BigTis(float delay) {
        m_delay = delay;
        initWithFuiUrl("main/通用组件/通用提示");
    }

    public void warning(String str) {
        setTitle(str);
    }

    public void warning(ResultCode resultCode) {
        setTitle(ResultCode.getTipsStr(resultCode));
    }

    public void setIcon(String url) {
        setIconUrl(url);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        setPivotXY(0.5f, 0.5f);
        util.setToCenter(this, m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.3f);
        setAlpha(0);
        setScale(0.6f);

        // Pops in and rises 60 px in 0.6 s, drifts 30 px more, and fades out over the last 0.5 s.
        float fadeStart = Math.max(0.6f, m_delay - 0.5f);
        runAction(tw.AlphaTo(0.3f, 1, EaseType.QuintOut));
        runAction(tw.ScaleTo(0.3f, 1, EaseType.BackOut));
        runAction(tw.MoveBy(0.6f, 0, -60f, EaseType.QuintOut));
        runAction(tw.Sequence(tw.Delay(0.6f), tw.MoveBy(fadeStart + 0.5f - 0.6f, 0, -30f, EaseType.QuadInOut)));
        runAction(tw.Sequence(tw.Delay(fadeStart), tw.AlphaTo(0.5f, 0), tw.RemoveSelf()));
    }
}
