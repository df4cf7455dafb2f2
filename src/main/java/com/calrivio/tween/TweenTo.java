/*
 * Tweens one property of a node, chosen by m_prop, between two values per run. FiniteAction calls
 * onStart at the start of each run, repeats included, which fixes the start values (read from the
 * node, or forced by from) and, for By tweens, the end values. update then lerps both pairs with
 * the eased progress, and set writes the result to the node through the same switch on m_prop.
 */
package com.calrivio.tween;

import com.calrivio.GNode;
import com.calrivio.GProgressBar;

/**
 * Tweens one or two values of the target from their value at the start of the run (or a given
 * start) to an end value, or by an amount added to the start.
 */
class TweenTo extends FiniteAction {
    /**
     * Alpha, Rotation and Percent use only the x values; onStart keeps the y values equal to x,
     * and set ignores y for them.
     */
    enum Prop {
        Alpha, Scale, XY, Rotation, Size, Percent
    }

    final Prop m_prop;
    // By: the end is the start plus m_byX/m_byY.
    boolean m_relative = false;
    // From: the run starts at m_fromX/m_fromY instead of the target's values.
    boolean m_fixedStart = false;
    /**
     * Start values of the current run, read again from the node by each onStart unless from was
     * called.
     */
    float m_fromX, m_fromY;
    float m_toX, m_toY;
    /**
     * Amounts for By tweens; by copies the constructor's end values into them, and onStart adds
     * them to the start values.
     */
    float m_byX, m_byY;

    TweenTo(Prop prop, float duration, float x, float y, EaseType ease) {
        super(duration, ease);
        m_prop = prop;
        m_toX = x;
        m_toY = y;
    }

    TweenTo by() {
        m_relative = true;
        m_byX = m_toX;
        m_byY = m_toY;
        return this;
    }

    TweenTo from(float x, float y) {
        m_fixedStart = true;
        m_fromX = x;
        m_fromY = y;
        return this;
    }

    /**
     * For a By tween onStart rebuilds m_toX and m_toY from the start values and m_byX/m_byY, so
     * values set here are replaced at the next run start.
     */
    @Override
    public void setEndValue(float value) {
        m_toX = value;
        m_toY = value;
    }

    @Override
    public void setEndValue(float value1, float value2) {
        m_toX = value1;
        m_toY = value2;
    }

    @Override
    public void onStart() {
        // From tweens put the node at the given start right away, so every run, repeats included,
        // jumps back there before tweening.
        if (m_fixedStart) {
            set(m_fromX, m_fromY);
        } else {
            GNode node = m_object;
            switch (m_prop) {
                case Alpha:
                    m_fromX = m_fromY = node.getAlpha();
                    break;
                case Scale:
                    m_fromX = node.getScaleX();
                    m_fromY = node.getScaleY();
                    break;
                case XY:
                    m_fromX = node.getX();
                    m_fromY = node.getY();
                    break;
                case Rotation:
                    m_fromX = m_fromY = node.getRotation();
                    break;
                case Size:
                    m_fromX = node.getWidth();
                    m_fromY = node.getHeight();
                    break;
                case Percent:
                    // Percent needs a GProgressBar target; any other node throws
                    // ClassCastException here and in set.
                    m_fromX = m_fromY = ((GProgressBar) node).getPercent();
                    break;
            }
        }
        // Recomputed on each run from where the node is, so a repeated By tween keeps going:
        // MoveBy(1, 10, 0) repeated twice from x = 0 runs 0 to 10, then 10 to 20.
        if (m_relative) {
            m_toX = m_fromX + m_byX;
            m_toY = m_fromY + m_byY;
        }
    }

    @Override
    void update(float t) {
        set(lerp(m_fromX, m_toX, t), lerp(m_fromY, m_toY, t));
    }

    private void set(float x, float y) {
        GNode node = m_object;
        switch (m_prop) {
            case Alpha:
                node.setAlpha(x);
                break;
            case Scale:
                node.setScale(x, y);
                break;
            case XY:
                node.setXY(x, y);
                break;
            case Rotation:
                node.setRotation(x);
                break;
            case Size:
                node.setSize(x, y);
                break;
            case Percent:
                ((GProgressBar) node).setPercent(x);
                break;
        }
    }
}
