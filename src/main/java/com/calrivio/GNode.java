/*
 * A scene-graph node that owns a local Transform, alpha, color, visibility and an ordered child
 * list. Each frame updateTransform walks the tree from a root, computing world transforms, world
 * alpha and a packed color, and re-sorts children by z-order when flagged; render then draws
 * visible children in that order, through a stencil mask when one is set. addChild/removeChild set
 * the parent link and call onEnter/onExit. dispose tears down the component, listeners, children
 * and every registration with the stage's action, touch, update and language managers, then
 * detaches from the parent. Setters that change geometry increment the transform's _localID.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.tween.Action;

import java.util.Comparator;

public class GNode {
    /**
     * Only tested for non-null in dispose, where it decides whether the stage's action manager is
     * asked to drop this node's actions.
     */
    public LongMap<Action> m_actionObj = null;
    /**
     * Non-null means touch handling exists for this node; setTouchEnabled and setTouchSwallow do
     * nothing while it is null, and setZorder/switchParent mark the touch manager dirty when it is
     * set.
     */
    protected TouchEvent m_touchEvent = null;
    /**
     * Entry in the stage's update list, created lazily by scheduleUpdate and cleared by
     * unscheduleUpdate or dispose.
     */
    protected EventNode m_updateEvent = null;
    /**
     * Order here is both traversal and draw order; updateTransform sorts it by m_zorder whenever
     * m_zorderDirty is set on this node.
     */
    protected Array<GNode> m_children = new Array<GNode>(true, 0,
            GNode.class);
    public Transform m_transform = new Transform();
    public FuiComponent m_fui = null;

    /**
     * Local alpha, clamped to [0,1] by setAlpha; m_worldAlpha is this times the parent's world
     * alpha, recomputed in updateTransform.
     */
    protected float m_alpha = 1;
    protected float m_worldAlpha = 1;

    public boolean m_visible = true;

    /**
     * Raised by setColor/setAlpha and by updateTransform when world alpha changes; the base
     * onTransformUpdate clears it.
     */
    protected boolean m_colorDirty = true;
    /**
     * Kept on the parent: true means its children must be re-sorted before the next transform
     * pass.
     */
    protected boolean m_zorderDirty = true;

    protected boolean m_disposed = false;

    /**
     * Stored as 0xRRGGBB; updateTransform swaps the red and blue bytes when packing it into
     * m_colorBit.
     */
    protected int m_color = 0xFFFFFF;
    /**
     * Copy of the transform's _worldID taken at the end of each onTransformUpdate.
     */
    protected int m_transformID = 0;
    /**
     * Children are sorted ascending by this, so a lower value is drawn first and a higher value on
     * top.
     */
    protected int m_zorder = 0;

    public GNode parent;
    /**
     * Design size loaded from component data; setEqualWidth, setEqualHeight and setSizeScale use
     * it as the aspect ratio and base size.
     */
    public float m_rawWidth = 0;
    public float m_rawHeight = 0;

    /**
     * sometimes ,we give gnode a name or bind a custom id
     */
    protected String m_name;
    protected String m_id;
    /**
     * Captured from GStage.s_instance at construction and set to null at the end of dispose, so
     * action, touch and update calls need a live, undisposed node.
     */
    public GStage m_stage;
    /**
     * Packed ABGR color with alpha in the top byte; -1 until the first updateTransform computes
     * it.
     */
    protected int m_colorBit = -1;
    /**
     * Chooses whether children are drawn inside the mask shape (false) or outside it (true).
     */
    protected boolean m_maskReversed = false;
    protected boolean m_grayed = false;
    /**
     * Lookup of descendants by id used by getChild and hasChild; may be null.
     */
    public ObjectMap<String, GNode> m_objs;
    /**
     * When set and visible, render goes through renderMask and this node's own onRender is
     * skipped.
     */
    protected GNode m_maskNode;
    /**
     * A value above zero caps the width (m_maxHeight the height) in setSize/setWidth/setHeight;
     * zero or below means no cap.
     */
    float m_maxWidth;
    float m_maxHeight;
    protected int m_fuiGroupId;

    public GNode() {
        m_stage = GStage.s_instance;

    }

    /**
     * Throws if the child already has a parent, so a node is in at most one list. A zero-zorder
     * child is appended without requesting a re-sort.
     */
    public GNode addChild(GNode child) {
        if (child.parent != null)
            throw new FuiException("add child failed: parent not null");

        m_children.add(child);

        child.parent = this;
        if (child.m_zorder != 0)
            m_zorderDirty = true;
        // onEnter runs after the parent link is set, so overrides can read parent.
        child.onEnter();
        return child;
    }

    public void switchParent(GNode parent) {
        switchParent(parent, true);
    }

    /**
     * keepWorldPosition converts this node's current world pivot point into the new parent's space
     * before detaching, so it stays put on screen; the new parent must not be null.
     */
    public void switchParent(GNode parent, boolean keepWorldPosition) {
        if (this.parent == parent)
            return;
        if (keepWorldPosition) {
            setPosition(parent.convertToLocal(this));
        }

        if (this.parent != null) {
            this.parent.removeChild(this);
            this.parent = null;
        }
        // The parent changes, so the local transform is marked changed even if x/y did not move.
        m_transform._localID++;
        parent.m_zorderDirty = true;
        parent.addChild(this);
        if (m_touchEvent != null) {
            this.m_stage.m_touchEventManager.m_isDirty = true;
        }
    }

    /**
     * Unlike addChild, there is no parent check and the z-order is not flagged dirty.
     */
    public GNode addChildWithUrl(String url) {
        GNode child = m_stage.m_fairygui.createWithUrl(url);
        m_children.add(child);

        child.parent = this;
        child.onEnter();
        return child;
    }

    /**
     * Inserts at a given index; a non-zero zorder still triggers a re-sort, which can move the
     * child away from that index.
     */
    public GNode addChildAt(GNode child, int index) {
        if (child.parent != null)
            throw new FuiException("add child failed: parent not null");

        m_children.insert(index, child);

        if (child.m_zorder != 0)
            m_zorderDirty = true;

        child.parent = this;
        child.onEnter();
        return child;
    }

    /**
     * Returns null when the list is empty or the node is not found; otherwise calls onExit, clears
     * the links and sets _parentID to -1 before removing it.
     */
    protected GNode removeChild(GNode node) {
        if (m_children.size == 0)
            return null;

        int index = m_children.indexOf(node, false);
        if (index == -1)
            return null;
        node.onExit();
        node.parent = null;
        if (node.m_transform != null)
            node.m_transform._parentID = -1;
        m_children.removeIndex(index);
        return node;
    }

    /**
     * Children are copied and the list cleared first, because each child's dispose calls
     * parent.removeChild; with the list already empty those calls return early and onExit is not
     * called.
     */
    public void disposeAllChildren() {
        if (m_children.size > 0) {
            GNode[] childrens = m_children.toArray();
            m_children.clear();
            for (int i = 0; i < childrens.length; i++) {
                childrens[i].dispose();
            }
        }
    }

    /**
     * Idempotent through m_disposed; a second call returns at once.
     */
    public void dispose() {
        if (m_disposed)
            return;
        m_disposed = true;
        if (m_fui != null) {
            m_fui.dispose();
            m_fui = null;
        }

        if (m_disposedListeners != null) {
            // The field is nulled before notifying, so a listener that calls removeDisposeListener
            // during the callback finds null and leaves the loop's array untouched.
            Array<DisposeListener> listeners = m_disposedListeners;
            this.m_disposedListeners = null;
            for (int i = 0; i < listeners.size; i++) {
                listeners.items[i].onNodeDispose(this);
                listeners.items[i] = null;
            }
        }
        m_sizeListeners = null;
        m_xyListeners = null;

        // Same copy-then-clear pattern as disposeAllChildren, so children detach without mutating
        // the list being iterated.
        if (m_children.size > 0) {
            GNode[] childrens = m_children.toArray();
            m_children.clear();
            for (int i = 0; i < childrens.length; i++) {
                childrens[i].dispose();
            }
        }
        m_objs = null;
        // Subclass cleanup runs after children are gone but while m_stage is still set.
        onDispose();
        if (m_stage != null) {
            if (m_actionObj != null) {
                m_stage.m_actionManager.removeTargetAllActions(this);
            }
            if (m_touchEvent != null) {
                m_stage.m_touchEventManager.removeListener(this);
            }
            if (m_updateEvent != null) {
                m_stage.m_updateEventList.remove(m_updateEvent);
                m_updateEvent = null;
            }
            if (m_languageEvent != null) {
                m_stage.m_languageEventList.remove(m_languageEvent);
                m_languageEvent = null;
            }
        }

        // Detaching happens last; the parent's removeChild calls onExit on this node.
        if (parent != null) {
            parent.removeChild(this);
            parent = null;
        }

        m_stage = null;

    }

    protected void onDispose() {
    };

    public void setColor(int color) {
        if (m_color != color) {
            m_color = color;
            m_colorDirty = true;
        }
    }

    public int getColor() {
        return this.m_color;
    }

    /**
     * Out-of-range input is clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0; an equal value does
     * not raise m_colorDirty.
     */
    public void setAlpha(float alpha) {
        if (alpha < 0)
            alpha = 0;
        if (alpha > 1)
            alpha = 1;
        if (m_alpha != alpha) {
            m_alpha = alpha;
            m_colorDirty = true;
        }
    }

    public float getAlpha() {
        return m_alpha;
    }

    /**
     * Recurses up to the root and then applies each parent's transform on the way back down; the
     * root's own transform is not recomputed here.
     */
    public void updateWorldTransform() {
        if (parent != null) {
            parent.updateWorldTransform();
            m_transform.updateTransform(parent.m_transform);
        }
    }

    /**
     * Alpha is compared as a truncated 0..255 byte, e.g. world alpha 0.5 gives 127, so tiny alpha
     * changes that keep the same byte do not repack the color.
     */
    public void updateTransform() {
        int oldAlpha = (int) (m_worldAlpha * 255);
        if (parent != null) {
            m_transform.updateTransform(parent.m_transform);
            // A parent at 0.5 and a child at 0.5 give a child world alpha of 0.25.
            m_worldAlpha = m_alpha * parent.m_worldAlpha;
        } else {
            /**
             * reset the world transform
             */
            m_transform.updateTransform(Transform.IDENTITY);
            m_worldAlpha = m_alpha;
        }
        int newAlpha = (int) (m_worldAlpha * 255);
        // Example: m_color 0x112233 at full alpha packs to 0xFF332211. The flag is raised again so
        // onTransformUpdate, which subclasses can override, sees the change before the base
        // version clears it.
        if (oldAlpha != newAlpha || m_colorDirty) {
            m_colorDirty = true;
            m_colorBit = (newAlpha << 24) | ((m_color & 0x0000FF) << 16)
                    | (m_color & 0x00FF00) | ((m_color & 0xFF0000) >> 16);
        }
        onTransformUpdate();
        // Sorting happens before the child loop so this frame already traverses in z-order.
        if (m_zorderDirty) {
            m_zorderDirty = false;
            m_children.sort(zorderComparator);
        }

        final GNode[] itemArray = m_children.items;
        for (int i = 0, n = m_children.size; i < n; i++) {
            GNode item = itemArray[i];
            // Invisible children and their subtrees are skipped, so their world transforms stay
            // stale until they are shown again.
            if (item.m_visible)
                item.updateTransform();
        }
    }

    protected void onTransformUpdate() {
        m_colorDirty = false;
        m_transformID = m_transform._worldID;
    }

    /**
     * Draws the mask shape into the stencil buffer only (color writes off), then draws the other
     * visible children where the stencil equals 1. Each stencil state change is bracketed by
     * renderer.finish().
     */
    protected void renderMask(GRenderer renderer) {

        renderer.finish();
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glColorMask(false, false, false, false);
        Gdx.gl.glStencilMask(0xff);
        // When reversed, the stencil is cleared to 1 and the mask shape writes 0. Otherwise it is
        // cleared to 0 and the mask writes 1 where it covers.
        Gdx.gl.glClearStencil(m_maskReversed ? 1 : 0);
        Gdx.gl.glClear( GL20.GL_STENCIL_BUFFER_BIT);
        if (m_maskReversed) {
            // GL_ALWAYS with GL_REPLACE on depth-pass writes the reference value wherever a mask
            // fragment is drawn: 0 when reversed, 1 otherwise.
            Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 0, 0xff);
            Gdx.gl.glStencilOp(GL20.GL_KEEP,
                    GL20.GL_KEEP, GL20.GL_REPLACE);
        } else {
            Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 1, 0xff);
            Gdx.gl.glStencilOp(GL20.GL_KEEP,
                    GL20.GL_KEEP, GL20.GL_REPLACE);
        }

        m_maskNode.render(renderer);
        renderer.finish();
        // Stencil writes are frozen and the test passes only where the value is 1: inside the mask
        // normally, outside it when reversed.
        Gdx.gl.glStencilMask(0x00);
        Gdx.gl
                .glStencilFunc(GL20.GL_EQUAL, 1, 0xff);
        Gdx.gl.glStencilOp(GL20.GL_KEEP,
                GL20.GL_KEEP, GL20.GL_KEEP);
        Gdx.gl.glColorMask(true, true, true, true);

        GNode[] itemArray = m_children.items;
        for (int i = 0; i < m_children.size; i++) {
            // The mask node is skipped here; it contributes only to the stencil.
            if (itemArray[i].m_visible && itemArray[i] != m_maskNode)
                itemArray[i].render(renderer);
        }
        renderer.finish();
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
    }

    /**
     * This node's own content is drawn before its children, so children appear on top.
     */
    public void render(GRenderer renderer) {
        if (m_maskNode != null && m_maskNode.m_visible) {
            renderMask(renderer);
        } else {
            onRender(renderer);
            GNode[] childrens = m_children.items;
            for (int i = 0; i < m_children.size; i++) {
                if (childrens[i].m_visible) {
                    childrens[i].render(renderer);
                }
            }
        }
    }

    public void onRender(GRenderer renderer) {

    };

    /**
     * Keeps the raw aspect ratio: raw 200x100 with width 50 gives height 25. A zero m_rawWidth
     * makes the height NaN or infinite.
     */
    public void setEqualWidth(float width) {
        setSize(width, width * m_rawHeight / m_rawWidth);
    }

    public void setEqualHeight(float height) {
        setSize(height * m_rawWidth / m_rawHeight, height);
    }

    /**
     * Scales the raw size, e.g. raw 200x100 with size 0.5 gives 100x50.
     */
    public void setSizeScale(float size) {
        setSize(size * m_rawWidth, size * m_rawHeight);
    }

    /**
     * Caps are applied first: with m_maxWidth 300, a width of 500 becomes 300. onSizeChange fires
     * only if the final size differs from the current one.
     */
    public void setSize(float width, float height) {
        Transform transform = m_transform;
        if (this.m_maxWidth > 0 && width > m_maxWidth)
            width = m_maxWidth;
        if (this.m_maxHeight > 0 && height > m_maxHeight)
            height = m_maxHeight;
        if (transform.width != width || transform.height != height) {
            transform.width = width;
            transform.height = height;
            transform._localID++;
            onSizeChange();
        }
    }

    /**
     * FUI relations are updated before size listeners are notified.
     */
    protected void onSizeChange() {
        if (m_fui != null && m_fui.m_relations != null)
            m_fui.m_relations.onSizeChange(this);

        if (m_sizeListeners != null) {
            for (SizeListener listener : m_sizeListeners) {
                listener.onSizeChange(this);
            }
        }
    }

    public void setScale(float s) {
        setScale(s, s);
    }

    /**
     * Scale changes mark the transform changed but notify no listeners.
     */
    public void setScale(float scaleX, float scaleY) {
        Transform transform = m_transform;
        if (transform.scaleX != scaleX || transform.scaleY != scaleY) {
            transform.scaleX = scaleX;
            transform.scaleY = scaleY;
            transform._localID++;
        }
    }

    public float getScaleX() {
        return m_transform.scaleX;
    }

    public float getScaleY() {
        return m_transform.scaleY;
    }

    public void setScaleX(float scaleX) {
        if (scaleX != m_transform.scaleX) {
            m_transform.scaleX = scaleX;
            m_transform._localID++;
        }

    }

    public void setScaleY(float scaleY) {
        if (m_transform.scaleY != scaleY) {
            m_transform.scaleY = scaleY;
            m_transform._localID++;
        }

    }

    /**
     * Skew and rotation also raise _skewDirty, unlike scale or position changes.
     */
    public void setSkew(float skewX, float skewY) {
        if (m_transform.skewX != skewX || m_transform.skewY != skewY) {
            m_transform.skewX = skewX;
            m_transform.skewY = skewY;
            m_transform._skewDirty = true;
            m_transform._localID++;
        }
    }

    /**
     * XY listeners are notified only on an actual change.
     */
    public void setXY(float x, float y) {
        Transform transform = m_transform;
        if (transform.x != x || transform.y != y) {
            transform.x = x;
            transform.y = y;
            transform._localID++;
            onXYChange();
        }
    }

    public void setPosition(Vector2 p) {
        setXY(p.x, p.y);
    }

    public void onXYChange() {
        if (m_xyListeners != null)
            for (XYListener listener : m_xyListeners) {
                listener.onXYChange(this);
            }
    }

    public float getX() {
        return m_transform.x;
    }

    public float getY() {
        return m_transform.y;
    }

    public void setX(float x) {
        if (m_transform.x != x) {
            m_transform.x = x;
            m_transform._localID++;
            onXYChange();
        }
    }

    public void setY(float y) {
        if (m_transform.y != y) {
            m_transform.y = y;
            m_transform._localID++;
            onXYChange();
        }
    }

    /**
     * A zero offset in both axes is a no-op and fires no listener.
     */
    public void addXY(float x, float y) {
        if (x != 0 || y != 0) {
            m_transform.x += x;
            m_transform.y += y;
            m_transform._localID++;
            onXYChange();
        }
    }

    public void setWidth(float width) {
        if (m_maxWidth > 0 && width > m_maxWidth)
            width = m_maxWidth;
        if (m_transform.width != width) {
            m_transform.width = width;
            m_transform._localID++;
            onSizeChange();
        }
    }

    public void setHeight(float height) {
        if (m_maxHeight > 0 && height > m_maxHeight)
            height = m_maxHeight;
        if (m_transform.height != height) {
            m_transform.height = height;
            m_transform._localID++;
            onSizeChange();
        }
    }

    public float getWidth() {
        return m_transform.width;
    }

    public float getHeight() {
        return m_transform.height;
    }

    public boolean getAsAnchor() {
        return m_transform.asAnchor;
    }

    public void setAsAnchor(boolean value) {
        if (m_transform.asAnchor != value) {
            m_transform.asAnchor = value;
            m_transform._localID++;
        }
    }

    public float getPivotX() {
        return m_transform.pivotX;
    }

    public float getPivotY() {
        return m_transform.pivotY;
    }

    /**
     * Always marks the transform changed, even when the pivot is unchanged.
     */
    public void setPivotXY(float x, float y) {
        m_transform.pivotX = x;
        m_transform.pivotY = y;
        m_transform._localID++;
    }

    public void setPivotXY(float x, float y, boolean asAnchor) {
        setPivotXY(x, y);
        setAsAnchor(asAnchor);
    }

    public float getRawHeight() {
        return m_rawHeight;
    }

    public float getRawWidth() {
        return m_rawWidth;
    }

    /**
     * Needs a live stage; after dispose m_stage is null.
     */
    public Action runAction(Action action) {
        return m_stage.m_actionManager.addAction(action, this);
    }

    public void removeAction(Action action) {
        m_stage.m_actionManager.removeTargetAction(this, action);
    }

    public void removeActionByTag(String tag) {
        m_stage.m_actionManager.removeTargetActionByTag(this, tag);
    }

    public void removeAllActions() {
        m_stage.m_actionManager.removeTargetAllActions(this);
    }

    public final Array<GNode> getChildren() {
        return m_children;
    }

    public int getChildrenCount() {
        return m_children.size;
    }

    /************************************************
     * 触摸相关函数start
     *************************************************/

    public boolean hitPoint(float x, float y) {
        // Maps the point through the inverse world transform into local space and tests it against
        // a half-open [0,width)x[0,height) box. It uses the world transform from the last update
        // pass.
        Vector2 out = m_transform.worldTransform.applyInverseTemp(x, y);
        x = out.x;
        y = out.y;
        return (x >= 0 && x < m_transform.width && y >= 0 && y < m_transform.height);
    }

    /**
     * Registers without swallowing; the returned TouchEvent is not stored in m_touchEvent by this
     * method.
     */
    public TouchEvent setTouchListener(TouchListener listener) {
        return m_stage.m_touchEventManager.addListener(this, listener, false);
    }

    public TouchEvent setTouchListener(TouchListener listener,
            boolean isSwallow) {
        return m_stage.m_touchEventManager.addListener(this, listener,
                isSwallow);
    }

    /************************************************
     * 触摸相关函数end
     *************************************************/

    public void setRotation(float rotation) {
        if (m_transform.rotation != rotation) {
            m_transform.rotation = rotation;
            m_transform._skewDirty = true;
            m_transform._localID++;
        }
    }

    public float getRotation() {
        return m_transform.rotation;
    }

    public void stopAllActions() {
        // Tag -1 is passed to stop actions regardless of tag.
        m_stage.m_actionManager.stopTargetActions(this, -1);
    }

    public void stopAllActions(int tag) {
        m_stage.m_actionManager.stopTargetActions(this, tag);
    }

    public float getAbsPivotX() {
        // The pivot only offsets the position when it is an anchor; otherwise 0 is returned.
        return m_transform.asAnchor ? m_transform.pivotX : 0.0f;
    }

    public float getAbsPivotY() {
        return m_transform.asAnchor ? m_transform.pivotY : 0.0f;
    }

    public void setVisible(boolean b) {
        m_visible = b;
    }

    public boolean getVisible() {
        return m_visible;
    }

    public Transform getTransfrom() {
        return m_transform;
    }

    /**
     * Marks the parent for a re-sort and, if touch is registered, the touch manager dirty.
     */
    public void setZorder(int zorder) {
        if (m_zorder != zorder) {
            m_zorder = zorder;
            if (parent != null)
                parent.m_zorderDirty = true;
            if (m_touchEvent != null)
                this.m_stage.m_touchEventManager.m_isDirty = true;
        }
    }

    public int getZorder() {
        return m_zorder;
    }

    public ShaderProgram setShaderId(String id) {
        return null;
    };

    public void setTouchEnabled(boolean enabled) {
        if (m_touchEvent != null)
            m_touchEvent.setEnabled(enabled);
    }

    public void setTouchSwallow(boolean isSwallow) {
        if (m_touchEvent != null)
            m_touchEvent.isSwallow = isSwallow;
    }

    public boolean getTouchEnabled() {
        if (m_touchEvent != null)
            return m_touchEvent.enabled;
        return false;
    }

    /**
     * Reuses an EventNode that was marked disposed by resetting its target and links before
     * re-adding it; a still-active node is not added twice.
     */
    public void scheduleUpdate() {
        if (m_updateEvent == null) {
            m_updateEvent = new EventNode();
            m_updateEvent.m_target = this;
            m_stage.m_updateEventList.add(m_updateEvent);
        } else if (m_updateEvent.m_disposed) {
            m_updateEvent.m_target = this;
            m_updateEvent.m_disposed = false;
            m_updateEvent.m_next = null;
            m_updateEvent.m_prev = null;
            m_stage.m_updateEventList.add(m_updateEvent);
        }
    }

    public void unscheduleUpdate() {
        if (m_updateEvent != null) {
            m_stage.m_updateEventList.remove(m_updateEvent);
            m_updateEvent = null;
        }
    }

    public void update(float dt) {
    };

    /**
     * The max size is applied before setSize so the cap clamps the loaded size, while the raw size
     * keeps the unclamped design values.
     */
    void resetFuiNodeAttr(GNodeAttrItem gi) {
        m_id = gi.id;
        m_name = gi.name;
        m_fuiGroupId = gi.groupId;
        setXY(gi.x, gi.y);
        if(gi.sizeRange != null)
            setMaxSize(gi.sizeRange.maxWidth, gi.sizeRange.maxHeight);
        if (gi.size != null) {
            m_rawWidth = gi.size.x;
            m_rawHeight = gi.size.y;
            setSize(gi.size.x, gi.size.y);
        }
        if (gi.scale != null)
            setScale(gi.scale.x, gi.scale.y);
        if (gi.skew != null)
            setSkew(gi.skew.x, gi.skew.y);
        if (gi.pivot != null)
            setPivotXY(gi.pivot.x, gi.pivot.y, gi.anchor);
        setRotation(gi.rotation);
        setAlpha(gi.alpha);
        setVisible(gi.visible);
        setGrayed(gi.grayed);
        setBlendMode(gi.blendMode);
    }

    public void initWithFuiUrl(String assetUrl) {
        UIPackageItem item = m_stage.m_fairygui.getItem(assetUrl);
        initWithFuiItem(item);
    }

    /**
     * An item without componentData leaves m_fui null.
     */
    void initWithFuiItem(UIPackageItem item) {
        ComponentData data = item.componentData;
        if (data != null) {
            m_fui = new FuiComponent(this);
            m_fui.m_url = item.path;
            m_fui.initWithData(data, item);
        }
    }

    /**
     * Ascending z-order.
     */
    protected static final Comparator<GNode> zorderComparator = new Comparator<GNode>() {
        public int compare(GNode n1, GNode n2) {
            return n1.m_zorder - n2.m_zorder;
        }
    };

    public void setBlendMode(BlendMode blendMode) {
    };

    private Array<XYListener> m_xyListeners;
    private Array<SizeListener> m_sizeListeners;
    private Array<DisposeListener> m_disposedListeners;

    public interface XYListener {
        public void onXYChange(GNode node);
    }

    public interface SizeListener {
        public void onSizeChange(GNode node);
    }

    public interface DisposeListener {
        public void onNodeDispose(GNode node);
    }

    /**
     * Listeners are stored in order and removed by identity.
     */
    public void addXYListener(XYListener listener) {
        if (m_xyListeners == null) {
            m_xyListeners = new Array<XYListener>(true, 4, XYListener.class);
        }
        m_xyListeners.add(listener);
    }

    public void removeXYListener(XYListener listener) {
        if (m_xyListeners != null) {
            m_xyListeners.removeValue(listener, true);
        }
    }

    public SizeListener addSizeListener(SizeListener listener) {
        if (m_sizeListeners == null) {
            m_sizeListeners = new Array<SizeListener>(true, 4,
                    SizeListener.class);
        }
        m_sizeListeners.add(listener);
        return listener;
    }

    public void removeSizeListener(SizeListener listener) {
        if (m_sizeListeners != null) {
            m_sizeListeners.removeValue(listener, true);
        }
    }

    public DisposeListener addDisposeListener(DisposeListener listener) {
        if (m_disposedListeners == null) {
            m_disposedListeners = new Array<DisposeListener>(true, 4,
                    DisposeListener.class);
        }
        m_disposedListeners.add(listener);
        return listener;
    }

    public void removeDisposeListener(DisposeListener listener) {
        if (m_disposedListeners != null) {
            m_disposedListeners.removeValue(listener, true);
        }
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /**
     * 将外部的点转换到node坐标系下,需要做逆转换
     */

    public Vector2 convertToLocal(float x, float y) {
        // The ancestors' transforms are refreshed first so the inverse matches the current
        // hierarchy.
        updateWorldTransform();
        Vector2 out = new Vector2();
        m_transform.worldTransform.applyInverse(x, y, out);
        return out;
    }

    /**
     * 将别的node坐标转换到当前node坐标下，进行逆转换
     */
    public Vector2 convertToLocal(GNode node) {
        // Takes the other node's world pivot point and maps it into this node's local space.
        updateWorldTransform();
        Vector2 out = node.getWorldPosition();
        m_transform.worldTransform.applyInverse(out.x, out.y, out);
        return out;
    }

    /**
     * 将别的node坐标转换到当前node坐标下
     */
    public Vector2 convertToLocal(GNode node, float x, float y) {
        updateWorldTransform();
        Vector2 out = node.getWorldPosition(x, y);
        m_transform.worldTransform.applyInverse(out.x, out.y, out);
        return out;
    }

    public Vector2 convertToWorldXY(float x, float y) {
        updateWorldTransform();
        Vector2 out = new Vector2();
        m_transform.worldTransform.apply(x, y, out);
        return out;
    }

    /**
     * Local point width*pivot, e.g. width 100 with anchor pivot 0.5 gives x 50; without an anchor
     * this is the local origin.
     */
    public Vector2 getWorldPosition() {
        updateWorldTransform();
        Vector2 p = new Vector2();
        p.x = m_transform.width * getAbsPivotX();
        p.y = m_transform.height * getAbsPivotY();
        m_transform.worldTransform.apply(p.x, p.y, p);
        return p;
    }

    /**
     * Fractions of this node's size, e.g. (1,1) maps the far corner to world space.
     */
    public Vector2 getWorldPosition(float percentX, float percentY) {
        updateWorldTransform();
        Vector2 p = new Vector2();
        p.x = m_transform.width * percentX;
        p.y = m_transform.height * percentY;
        m_transform.worldTransform.apply(p.x, p.y, p);
        return p;
    }

    public void setXY(GNode node) {
        setXY(node.getX(), node.getY());
    }

    /**
     * False if this node or any ancestor is hidden.
     */
    public boolean isRootVisible() {
        if (!m_visible)
            return false;
        GNode p = parent;
        while (p != null) {
            if (!p.m_visible)
                return false;
            p = p.parent;
        }
        return true;
    }

    /**
     * Propagates to children, but a child already in the requested state stops the recursion for
     * its own subtree.
     */
    public void setGrayed(boolean b) {
        if (m_grayed != b) {
            m_grayed = b;
            applyGrayedState();
            if (m_children.size > 0) {
                for (int i = 0; i < m_children.size; i++) {
                    m_children.get(i).setGrayed(b);
                }
            }
        }
    }

    protected void applyGrayedState() {
    };

    public boolean getGrayed() {
        return m_grayed;
    }

    /**
     * 支持传入数组。将查找对应的子节点，有多层数据时多个字符串就往下查找
     */
    public <T extends GNode> T getChild(String... id) {
        // Each id steps one level through m_objs, e.g. getChild("a","b") returns the node "b"
        // inside node "a"; any missing map or id yields null.
        if (id == null)
            return null;
        GNode node = this;
        for (int i = 0; i < id.length; i++) {
            if (node.m_objs == null)
                return null;
            node = node.m_objs.get(id[i]);
            if (node == null)
                return null;
        }

        return (T) node;
    }

    public boolean hasChild(String id) {
        // m_objs must be non-null here.
        return m_objs.containsKey(id);
    }

    /**
     * 所有子节点的数量,递归算所有
     */
    public int getAllChildCount() {
        // Counts every descendant: two children, one with three children of its own, give 5.
        int count = m_children.size;
        for (int i = 0; i < m_children.size; i++) {
            count += m_children.items[i].getAllChildCount();
        }
        return count;
    }

    protected void onEnter() {
    };

    protected void onExit() {
    };

    @Override
    public String toString() {
        String info = getClass().getSimpleName();
        if (m_name != null)
            info += ", name:" + m_name;
        return info;
    }

    /**
     * Only stores the caps; the current size is not re-clamped until the next size set.
     */
    public void setMaxSize(float mWidth, float mHeight) {
        if (this.m_maxWidth != mWidth || this.m_maxHeight != mHeight) {
            this.m_maxWidth = mWidth;
            this.m_maxHeight = mHeight;
        }
    }

    public GNode getMaskNode() {
        return m_maskNode;
    }

    private EventNode m_languageEvent;

    /**
     * Same reuse rules as scheduleUpdate, against the stage's language event list.
     */
    public void attachLanguageEvent() {
        if (m_languageEvent == null) {
            m_languageEvent = new EventNode();
            m_languageEvent.m_target = this;
            m_stage.m_languageEventList.add(m_languageEvent);
        } else if (m_languageEvent.m_disposed) {
            m_languageEvent.m_target = this;
            m_languageEvent.m_disposed = false;
            m_languageEvent.m_next = null;
            m_languageEvent.m_prev = null;
            m_stage.m_languageEventList.add(m_languageEvent);
        }
    }

    public void detachLanguageEvent() {
        if (m_languageEvent != null) {
            m_stage.m_languageEventList.remove(m_languageEvent);
            m_languageEvent = null;
        }
    }

    /**
     * The base node handles nothing and returns false.
     */
    public boolean handleLanguage(GStage.LanguageNodeInfo nodeInfo, boolean forceUpdate) {
        return false;
    }

    public ShaderProgram getShader() {
        return null;
    };

    public String getIconUrl() {
        return null;
    }

    public void setIconUrl(String url) {
    }

    public void setTitle(String title) {
    }

    protected void afterFuiComponent(JsonValue customJson) {
    }

    public void afterFuiFinish() {
    }

    public void afterFuiNode(JsonValue customJson) {
    }
}
