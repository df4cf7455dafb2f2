package com.calrivio;

/**
 * A package component whose child "bar" is an image with a fill method (Horizontal or Vertical);
 * the percent trims that image. It starts empty.
 */
public class GProgressBar extends GNode {
    private GSprite m_bar;
    private float m_percent = 0;

    @Override
    void initWithFuiItem(UIPackageItem item) {
        super.initWithFuiItem(item);
        m_bar = getChild("bar");
        m_bar.setFillPercent(m_percent);
    }

    /**
     * percent runs from 0 (empty) to 1 (full); tw.PercentTo drives it.
     */
    public void setPercent(float percent) {
        if (percent < 0)
            percent = 0;
        if (percent > 1)
            percent = 1;
        m_percent = percent;
        if (m_bar != null)
            m_bar.setFillPercent(percent);
    }

    public float getPercent() {
        return m_percent;
    }
}
