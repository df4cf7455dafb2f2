package com.calrivio;

import com.badlogic.gdx.math.MathUtils;
import com.calrivio.tween.EaseType;

/**
 * One keyframe of a track: at m_time the property takes m_from (kept as it is when m_from is
 * null) and, when m_tween is set, moves to m_to over m_duration. A shake moves the target
 * randomly around its place by up to m_from[0], fading out over m_duration, and puts it back at
 * the end.
 */
public class ActionItem {
    /** Reported through TransitionItem.onActionFinish when the keyframe ends, or null. */
    public String m_eventKey;
    TrackActionType m_type;
    float m_time;
    float m_duration;
    EaseType m_ease;
    float[] m_from;
    float[] m_to;
    boolean m_tween;

    /** The start values of the tween: m_from, or the target's values when the key starts. */
    float[] m_start;
    float[] m_values;
    /** The shake offset now applied to the target. */
    float m_shakeX;
    float m_shakeY;

    ActionItem(TrackActionType type, TrackData.KeyData key) {
        m_type = type;
        m_time = key.time;
        m_duration = key.duration;
        m_ease = key.ease == null ? EaseType.Linear : key.ease;
        m_from = key.from;
        m_to = key.to;
        m_tween = key.tween && key.to != null;
        m_eventKey = key.event;
        if (m_tween) {
            m_start = m_from != null ? m_from : new float[m_to.length];
            m_values = new float[m_to.length];
        }
    }

    /**
     * Applies the start value; a shake starts from the target's place.
     */
    public void onStart(GNode target) {
        if (m_type == TrackActionType.Shake) {
            m_shakeX = 0;
            m_shakeY = 0;
        } else if (m_from != null) {
            apply(target, m_from);
        } else if (m_tween) {
            read(target, m_start);
        }
    }

    /**
     * t is the linear progress 0..1 through the keyframe.
     */
    void update(GNode target, float t) {
        if (m_type == TrackActionType.Shake) {
            float amplitude = m_from[0] * (1 - t);
            float x = MathUtils.random(-amplitude, amplitude);
            float y = MathUtils.random(-amplitude, amplitude);
            target.addXY(x - m_shakeX, y - m_shakeY);
            m_shakeX = x;
            m_shakeY = y;
        } else if (m_tween) {
            float e = m_ease.apply(t);
            for (int i = 0; i < m_values.length; i++) {
                m_values[i] = m_start[i] + (m_to[i] - m_start[i]) * e;
            }
            apply(target, m_values);
        }
    }

    void onFinish(GNode target) {
        if (m_type == TrackActionType.Shake) {
            stop(target);
        } else if (m_tween) {
            apply(target, m_to);
        }
    }

    /**
     * Stops the keyframe before its end. Only a shake has something to undo.
     */
    void stop(GNode target) {
        if (m_type == TrackActionType.Shake) {
            target.addXY(-m_shakeX, -m_shakeY);
            m_shakeX = 0;
            m_shakeY = 0;
        }
    }

    void read(GNode target, float[] v) {
        switch (m_type) {
            case XY:
                v[0] = target.getX();
                v[1] = target.getY();
                break;
            case Size:
                v[0] = target.getWidth();
                v[1] = target.getHeight();
                break;
            case Scale:
                v[0] = target.getScaleX();
                v[1] = target.getScaleY();
                break;
            case Pivot:
                v[0] = target.getPivotX();
                v[1] = target.getPivotY();
                break;
            case Alpha:
                v[0] = target.getAlpha();
                break;
            case Rotation:
                v[0] = target.getRotation();
                break;
            default:
                v[0] = target.getVisible() ? 1 : 0;
                break;
        }
    }

    void apply(GNode target, float[] v) {
        switch (m_type) {
            case XY:
                target.setXY(v[0], v[1]);
                break;
            case Size:
                target.setSize(v[0], v[1]);
                break;
            case Scale:
                target.setScale(v[0], v[1]);
                break;
            case Pivot:
                target.setPivotXY(v[0], v[1]);
                break;
            case Alpha:
                target.setAlpha(v[0]);
                break;
            case Rotation:
                target.setRotation(v[0]);
                break;
            case Visible:
                target.setVisible(v[0] != 0);
                break;
            default:
                break;
        }
    }
}
