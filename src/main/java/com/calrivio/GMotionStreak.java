package com.calrivio;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

/**
 * A fading ribbon along the path this node has taken in the world. Every update the node's world
 * position becomes a new point once it is minSeg away from the last one; a point lives fade
 * seconds, fading out as it ages. The ribbon is stroke wide, with the texture's width across it
 * and its height along it.
 */
public class GMotionStreak extends GNode {
    private static final int QUAD_FLOATS = 5 * 4;

    private final float m_fade;
    private final float m_minSeg;
    private final float m_stroke;
    private TextureRect m_textureRect;
    /** u, v of the texture corners top-left, top-right, bottom-right, bottom-left. */
    private final float[] m_cornerUV = new float[QUAD_FLOATS];

    /** Points oldest first, in world coordinates, with their ages in seconds. */
    private float[] m_pointX;
    private float[] m_pointY;
    private float[] m_pointAge;
    private int m_count = 0;
    private float[] m_vertices;

    public GMotionStreak(String textureUrl, float fade, float minSeg, float stroke) {
        m_fade = fade;
        m_minSeg = minSeg;
        m_stroke = stroke;

        UIPackageItem item = m_stage.m_fairygui.getItem(textureUrl);
        if (item != null) {
            m_textureRect = item.textureRect;
        } else {
            Texture texture = m_stage.m_assetManager.get(textureUrl, Texture.class);
            m_textureRect = new TextureRect(texture, 0, 0, texture.getWidth(), texture.getHeight(), false);
        }
        m_textureRect.setVerticesUV(m_cornerUV, 0);

        // At 60 updates a second a point can be added each frame for fade seconds.
        int max = (int) (fade * 60.0f) + 2;
        m_pointX = new float[max];
        m_pointY = new float[max];
        m_pointAge = new float[max];
        m_vertices = new float[(max - 1) * QUAD_FLOATS];
        scheduleUpdate();
    }

    @Override
    public void update(float dt) {
        // Age the points and drop those older than fade (the oldest come first).
        int dead = 0;
        for (int i = 0; i < m_count; i++) {
            m_pointAge[i] += dt;
            if (m_pointAge[i] >= m_fade)
                dead = i + 1;
        }
        if (dead > 0) {
            int left = m_count - dead;
            System.arraycopy(m_pointX, dead, m_pointX, 0, left);
            System.arraycopy(m_pointY, dead, m_pointY, 0, left);
            System.arraycopy(m_pointAge, dead, m_pointAge, 0, left);
            m_count = left;
        }

        if (parent == null)
            return;
        updateWorldTransform();
        Matrix m = m_transform.worldTransform;
        float px = m_transform.width * getAbsPivotX();
        float py = m_transform.height * getAbsPivotY();
        float x = m.a * px + m.c * py + m.tx;
        float y = m.b * px + m.d * py + m.ty;

        boolean add = m_count == 0;
        if (!add) {
            float dx = x - m_pointX[m_count - 1];
            float dy = y - m_pointY[m_count - 1];
            add = dx * dx + dy * dy >= m_minSeg * m_minSeg;
        }
        if (add) {
            if (m_count == m_pointX.length) {
                // Full: the oldest point makes room.
                System.arraycopy(m_pointX, 1, m_pointX, 0, m_count - 1);
                System.arraycopy(m_pointY, 1, m_pointY, 0, m_count - 1);
                System.arraycopy(m_pointAge, 1, m_pointAge, 0, m_count - 1);
                m_count--;
            }
            m_pointX[m_count] = x;
            m_pointY[m_count] = y;
            m_pointAge[m_count] = 0;
            m_count++;
        }
    }

    /** The texture's u, v at fractions fx across and fy along it. */
    private void uvAt(float fx, float fy, float[] v, int off) {
        float[] c = m_cornerUV;
        v[off] = c[3] + (c[8] - c[3]) * fx + (c[18] - c[3]) * fy;
        v[off + 1] = c[4] + (c[9] - c[4]) * fx + (c[19] - c[4]) * fy;
    }

    @Override
    public void onRender(GRenderer renderer) {
        if (m_count < 2)
            return;
        Matrix m = m_transform.worldTransform;
        // The stroke is in node units; the world scale turns it into world units.
        float half = m_stroke * 0.5f * (float) Math.sqrt(m.a * m.a + m.b * m.b);
        float[] v = m_vertices;
        int quads = m_count - 1;
        float prevLx = 0, prevLy = 0, prevRx = 0, prevRy = 0;
        float prevAlpha = 0, prevV = 0;

        for (int i = 0; i < m_count; i++) {
            // Normal of the path at point i, from its neighbours.
            int i0 = i == 0 ? 0 : i - 1;
            int i1 = i == m_count - 1 ? i : i + 1;
            float dx = m_pointX[i1] - m_pointX[i0];
            float dy = m_pointY[i1] - m_pointY[i0];
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            float nx = 0, ny = 0;
            if (len > 0) {
                nx = -dy / len * half;
                ny = dx / len * half;
            }
            float lx = m_pointX[i] + nx, ly = m_pointY[i] + ny;
            float rx = m_pointX[i] - nx, ry = m_pointY[i] - ny;
            float alpha = (1 - m_pointAge[i] / m_fade) * m_worldAlpha;
            float texV = (float) i / (m_count - 1);

            if (i > 0) {
                int off = (i - 1) * QUAD_FLOATS;
                // Quad from the older point (top of the texture) to this one.
                v[off] = prevLx;
                v[off + 1] = prevLy;
                v[off + 5] = prevRx;
                v[off + 6] = prevRy;
                v[off + 10] = rx;
                v[off + 11] = ry;
                v[off + 15] = lx;
                v[off + 16] = ly;
                float c0 = packColor(prevAlpha);
                float c1 = packColor(alpha);
                v[off + 2] = c0;
                v[off + 7] = c0;
                v[off + 12] = c1;
                v[off + 17] = c1;
                uvAt(0, prevV, v, off + 3);
                uvAt(1, prevV, v, off + 8);
                uvAt(1, texV, v, off + 13);
                uvAt(0, texV, v, off + 18);
                util.spriteMulMatrix(v, off, m_stage.m_renderer.m_projectionMatrix);
            }
            prevLx = lx;
            prevLy = ly;
            prevRx = rx;
            prevRy = ry;
            prevAlpha = alpha;
            prevV = texV;
        }

        renderer.setCurrentDraw(renderer.m_spriteDraw);
        renderer.m_spriteDraw.drawSprite(m_textureRect.texture, null, GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA, v, quads * QUAD_FLOATS);
    }

    private float packColor(float alpha) {
        int a = (int) ((alpha < 0 ? 0 : (alpha > 1 ? 1 : alpha)) * 255);
        int bits = (a << 24) | ((m_color & 0x0000FF) << 16) | (m_color & 0x00FF00) | ((m_color & 0xFF0000) >> 16);
        return Float.intBitsToFloat(bits & 0xFEFFFFFF);
    }
}
