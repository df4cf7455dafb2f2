/*
 * Checks how Transform builds worldTransform from its box (x, y, width, height), pivot, rotation,
 * scale and parent. worldTransform's apply and applyInverse map points between local and world
 * space. updateTransform takes the parent, or Transform.IDENTITY for a root. It changes _worldID
 * only when the parent's state has moved on; that happens after the parent's _localID is bumped
 * and the parent is updated.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class TransformTest {
    private static final float EPS = 1e-4f;

    private static Transform box(float x, float y, float w, float h) {
        Transform t = new Transform();
        t.x = x;
        t.y = y;
        t.width = w;
        t.height = h;
        return t;
    }

    private static void assertPoint(float x, float y, Vector2 p) {
        assertEquals(x, p.x, EPS);
        assertEquals(y, p.y, EPS);
    }

    @Test
    public void anchorPutsThePivotAtXY() {
        Transform t = box(100, 50, 40, 20);
        t.pivotX = 0.5f;
        t.pivotY = 0.5f;
        t.asAnchor = true;
        // With asAnchor, the pivot point (0.5 * 40, 0.5 * 20) = (20, 10) lands on (100, 50), so
        // the local origin sits at (80, 40).
        t.updateTransform(Transform.IDENTITY);
        assertPoint(100, 50, t.worldTransform.apply(20, 10, new Vector2()));
        assertPoint(80, 40, t.worldTransform.apply(0, 0, new Vector2()));
    }

    @Test
    public void withoutAnchorThePivotOnlyCentresRotationAndScale() {
        Transform t = box(100, 50, 40, 20);
        t.pivotX = 0.5f;
        t.pivotY = 0.5f;
        t.rotation = 90;
        t.scaleX = 2;
        t.updateTransform(Transform.IDENTITY);
        // The centre stays at (x + w/2, y + h/2); the local +x axis turns to +y (y down) and doubles.
        assertPoint(120, 60, t.worldTransform.apply(20, 10, new Vector2()));
        // Local (21, 10) is one unit past the pivot on x. A 90 degree turn and a scale of 2 put it
        // 2 below the centre: (120, 62).
        assertPoint(120, 62, t.worldTransform.apply(21, 10, new Vector2()));
    }

    @Test
    public void worldCombinesWithParentAndInverts() {
        Transform parent = box(10, 20, 100, 100);
        parent.scaleX = 2;
        parent.scaleY = 2;
        parent.updateTransform(Transform.IDENTITY);
        Transform child = box(5, 5, 10, 10);
        child.updateTransform(parent);
        // The child's origin is 10 + 2 * 5 = 20 and 20 + 2 * 5 = 30. The inverse maps (26, 38) to
        // ((26 - 20) / 2, (38 - 30) / 2) = (3, 4).
        assertPoint(20, 30, child.worldTransform.apply(0, 0, new Vector2()));
        assertPoint(3, 4, child.worldTransform.applyInverse(26, 38, new Vector2()));

        int worldID = child._worldID;
        child.updateTransform(parent);
        // The parent is unchanged, so the child's world matrix is not rebuilt and _worldID stays.
        assertEquals(worldID, child._worldID);
        parent.x = 0;
        // Changing x alone is not seen; bumping _localID is what makes the next update rebuild the
        // parent.
        parent._localID++;
        parent.updateTransform(Transform.IDENTITY);
        child.updateTransform(parent);
        assertEquals(worldID + 1, child._worldID);
        // With the parent at x 0, the child's origin is 0 + 2 * 5 = 10.
        assertPoint(10, 30, child.worldTransform.apply(0, 0, new Vector2()));
    }

    @Test
    public void centerScaleScalesAboutTheBoxCentre() {
        Transform t = box(0, 0, 100, 50);
        t.mode = 1;
        t.centerScale = 0.5f;
        t.updateTransform(Transform.IDENTITY);
        // With mode 1, centerScale 0.5 keeps the centre (50, 25) in place and halves the distance
        // to it: (0, 0) goes to (25, 12.5).
        assertPoint(50, 25, t.worldTransform.apply(50, 25, new Vector2()));
        assertPoint(25, 12.5f, t.worldTransform.apply(0, 0, new Vector2()));
    }
}
