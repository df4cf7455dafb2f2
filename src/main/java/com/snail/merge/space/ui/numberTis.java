package com.snail.merge.space.ui;

import com.calrivio.GLabel;
import com.calrivio.GTextField;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;

/**
 * A short number ("+1", "-500") that appears just above its parent, floats up, fades and removes
 * itself. The text is set after it is added (setTis); one left empty only fades away.
 */
public class numberTis extends GLabel {

    public numberTis() {
    }

    public void setTis(String text, String fontUrl, int fontSize) {
        if (title == null) {
            title = new GTextField(fontUrl, text);
            addChild(title);
        } else {
            title.setFontName(fontUrl);
            title.setText(text);
        }
        title.setFontSize(fontSize);
        setSize(title.getWidth(), title.getHeight());
        if (parent != null) {
            setXY((parent.getWidth() - getWidth()) * 0.5f, -getHeight());
        }
        runAction(tw.MoveBy(1.0f, 0, -40f, EaseType.QuadOut));
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        runAction(tw.Sequence(tw.Delay(0.6f), tw.AlphaTo(0.4f, 0), tw.RemoveSelf()));
    }
}
