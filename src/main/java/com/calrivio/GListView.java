package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A vertical list: pushed items stand in a column, GAP apart, inside a content node that scrolls
 * with a vertical drag. Drawing is clipped to the list's rectangle (scissor). Its touch event is a
 * view, so once a drag scrolls, presses on the items are cancelled (TouchEventManager).
 */
public class GListView extends GNode implements TouchListener {
    static final float GAP = 10;
    /** Drag distance, in list units, before a press turns into scrolling. */
    static final float SCROLL_THRESHOLD = 8;

    private final GNode m_content = new GNode();
    private float m_scrollY = 0;
    private float m_contentHeight = 0;
    private float m_lastY;
    private float m_dragDistance;
    private final Vector2 m_tmp = new Vector2();

    public GListView() {
        TouchEvent evt = setTouchListener(this, true);
        evt.isView = true;
    }

    /**
     * The content node joins after any package children, so items draw above them.
     */
    private GNode content() {
        if (m_content.parent == null)
            addChild(m_content);
        return m_content;
    }

    public void pushItem(GNode item) {
        content().addChild(item);
        refreshItem();
    }

    public GNode getItem(int index) {
        return m_content.m_children.get(index);
    }

    public int getItemCount() {
        return m_content.m_children.size;
    }

    /**
     * Lays the items out again (after a size change of the list or of an item) and keeps the
     * scroll position inside the content.
     */
    public void refreshItem() {
        float y = 0;
        for (int i = 0; i < m_content.m_children.size; i++) {
            GNode item = m_content.m_children.get(i);
            if (i > 0)
                y += GAP;
            item.setXY(item.getWidth() * item.getAbsPivotX(), y + item.getHeight() * item.getAbsPivotY());
            y += item.getHeight();
        }
        m_contentHeight = y;
        setScrollY(m_scrollY);
    }

    /**
     * Scrolls so the item's top is at the list's top, as far as the content allows.
     */
    public void jumpToIndex(int index) {
        float y = 0;
        for (int i = 0; i < index; i++) {
            y += m_content.m_children.get(i).getHeight() + GAP;
        }
        setScrollY(y);
    }

    private void setScrollY(float y) {
        float max = Math.max(0, m_contentHeight - getHeight());
        if (y > max)
            y = max;
        if (y < 0)
            y = 0;
        m_scrollY = y;
        m_content.setXY(0, -y);
    }

    @Override
    protected void onSizeChange() {
        super.onSizeChange();
        setScrollY(m_scrollY);
    }

    private float localY(TouchEvent event) {
        updateWorldTransform();
        m_transform.worldTransform.applyInverse(event.x, event.y, m_tmp);
        return m_tmp.y;
    }

    @Override
    public boolean onTouchDown(TouchEvent event) {
        m_lastY = localY(event);
        m_dragDistance = 0;
        event.viewScrolling = false;
        return true;
    }

    @Override
    public void onTouchMove(TouchEvent event) {
        float y = localY(event);
        float dy = y - m_lastY;
        m_lastY = y;
        if (!event.viewScrolling) {
            m_dragDistance += Math.abs(dy);
            if (m_dragDistance < SCROLL_THRESHOLD)
                return;
            event.viewScrolling = true;
        }
        setScrollY(m_scrollY - dy);
    }

    @Override
    public void onTouchUp(TouchEvent event) {
        event.viewScrolling = false;
    }

    @Override
    public void onTouchCancel(TouchEvent event) {
        event.viewScrolling = false;
    }

    /**
     * Children are drawn with the scissor set to the list's on-screen bounds.
     */
    @Override
    public void render(GRenderer renderer) {
        renderer.finish();
        Matrix m = m_transform.worldTransform;
        Matrix4 proj = renderer.m_projectionMatrix;
        float w = m_transform.width;
        float h = m_transform.height;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int k = 0; k < 4; k++) {
            float lx = (k == 1 || k == 2) ? w : 0;
            float ly = k >= 2 ? h : 0;
            float wx = m.a * lx + m.c * ly + m.tx;
            float wy = m.b * lx + m.d * ly + m.ty;
            // Clip space, -1..1 over the GL viewport.
            float cx = proj.val[Matrix4.M00] * wx + proj.val[Matrix4.M01] * wy + proj.val[Matrix4.M03];
            float cy = proj.val[Matrix4.M10] * wx + proj.val[Matrix4.M11] * wy + proj.val[Matrix4.M13];
            minX = Math.min(minX, cx);
            maxX = Math.max(maxX, cx);
            minY = Math.min(minY, cy);
            maxY = Math.max(maxY, cy);
        }
        Viewport vp = m_stage.m_viewport;
        float sw = vp.getScreenWidth() * 0.5f;
        float sh = vp.getScreenHeight() * 0.5f;
        int x0 = Math.round(vp.getScreenX() + (minX + 1) * sw);
        int y0 = Math.round(vp.getScreenY() + (minY + 1) * sh);
        int x1 = Math.round(vp.getScreenX() + (maxX + 1) * sw);
        int y1 = Math.round(vp.getScreenY() + (maxY + 1) * sh);

        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        HdpiUtils.glScissor(x0, y0, x1 - x0, y1 - y0);
        super.render(renderer);
        renderer.finish();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }
}
