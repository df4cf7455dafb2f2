package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Calendar;

/**
 * Static helpers: debug log, node placement, vertex projection, rectangles and time text.
 */
public class util {
    /** Debug logging on or off (logDebug prints nothing while false). */
    public static boolean IsLog = false;

    /**
     * Logs the arguments joined by spaces. With more than one argument the first is the tag.
     */
    public static void logDebug(Object... args) {
        if (!IsLog)
            return;
        String tag = "Debug";
        int start = 0;
        if (args.length > 1) {
            tag = String.valueOf(args[0]);
            start = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (i > start)
                sb.append(' ');
            sb.append(args[i]);
        }
        if (Gdx.app != null)
            Gdx.app.log(tag, sb.toString());
        else
            System.out.println(tag + ": " + sb);
    }

    // Placement in the parent's space, allowing for pivot, anchor and scale (not rotation). The
    // box [0, w] maps to x + offset + scale * (p - pivot * w), offset = pivot * w unless anchored.
    private static float boxX(GNode node, float fraction) {
        Transform t = node.m_transform;
        float ox = t.pivotX * t.width;
        return (t.asAnchor ? 0 : ox) + t.scaleX * (fraction * t.width - ox);
    }

    private static float boxY(GNode node, float fraction) {
        Transform t = node.m_transform;
        float oy = t.pivotY * t.height;
        return (t.asAnchor ? 0 : oy) + t.scaleY * (fraction * t.height - oy);
    }

    /** The x that puts the node's right edge at right. */
    public static float getToRightX(GNode node, float right) {
        return right - boxX(node, 1);
    }

    /** The x that puts the node's centre at cx. */
    public static float getToCenterX(GNode node, float cx) {
        return cx - boxX(node, 0.5f);
    }

    /** The y that puts the node's centre at cy. */
    public static float getToCenterY(GNode node, float cy) {
        return cy - boxY(node, 0.5f);
    }

    /** The y that puts the node's bottom edge at bottom. */
    public static float getToBottomY(GNode node, float bottom) {
        return bottom - boxY(node, 1);
    }

    /** Moves the node so that its visual centre is at (cx, cy) of its parent. */
    public static void setToCenter(GNode node, float cx, float cy) {
        node.setXY(getToCenterX(node, cx), getToCenterY(node, cy));
    }

    /**
     * Projects x and y of the 4 vertices (5 floats each) at offset through proj, in place.
     */
    public static void spriteMulMatrix(float[] vertices, int offset, Matrix4 proj) {
        float[] m = proj.val;
        for (int i = 0; i < 4; i++) {
            int idx = offset + i * 5;
            float x = vertices[idx];
            float y = vertices[idx + 1];
            vertices[idx] = m[Matrix4.M00] * x + m[Matrix4.M01] * y + m[Matrix4.M03];
            vertices[idx + 1] = m[Matrix4.M10] * x + m[Matrix4.M11] * y + m[Matrix4.M13];
        }
    }

    /**
     * Screen coordinates have y down; the viewport's rectangle is in GL coordinates (y up).
     */
    public static boolean isInsideViewport(Viewport viewport, int screenX, int screenY) {
        int y = Gdx.graphics.getHeight() - 1 - screenY;
        return screenX >= viewport.getScreenX() && screenX < viewport.getScreenX() + viewport.getScreenWidth()
                && y >= viewport.getScreenY() && y < viewport.getScreenY() + viewport.getScreenHeight();
    }

    /**
     * The bounding box of node's box in the coordinates of space.
     */
    public static Rectangle setRectWithNode(Rectangle rect, GNode node, GNode space) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2 p = node.getWorldPosition(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0);
            p = space.convertToLocal(p.x, p.y);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return rect.set(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * The node's box in world coordinates, at its world scale and without rotation, placed so that
     * the point (px, py) of the box (fractions of its size) is where the node shows it.
     */
    public static Rectangle rectSetWithNodePivot(Rectangle rect, GNode node, float px, float py) {
        Vector2 p = node.getWorldPosition(px, py);
        Matrix m = node.m_transform.worldTransform;
        float w = node.getWidth() * (float) Math.sqrt(m.a * m.a + m.b * m.b);
        float h = node.getHeight() * (float) Math.sqrt(m.c * m.c + m.d * m.d);
        return rect.set(p.x - w * px, p.y - h * py, w, h);
    }

    /** Scales the rectangle about its centre. */
    public static Rectangle rectSetCenterScale(Rectangle rect, float sx, float sy) {
        float w = rect.width * sx;
        float h = rect.height * sy;
        return rect.set(rect.x + (rect.width - w) * 0.5f, rect.y + (rect.height - h) * 0.5f, w, h);
    }

    /** Area of the intersection of two rectangles, 0 when they do not overlap. */
    public static double calRectOverlapArea(Rectangle r1, Rectangle r2) {
        double w = Math.min(r1.x + r1.width, r2.x + r2.width) - Math.max(r1.x, r2.x);
        double h = Math.min(r1.y + r1.height, r2.y + r2.height) - Math.max(r1.y, r2.y);
        if (w <= 0 || h <= 0)
            return 0;
        return w * h;
    }

    /**
     * Local date and time of a Unix time in seconds. Pattern letters: Y year, M month, D day,
     * h hour, m minute, s second (two digits except the year); other characters are copied.
     */
    public static String formatDate(int sec, String format) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sec * 1000L);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            switch (ch) {
                case 'Y': sb.append(cal.get(Calendar.YEAR)); break;
                case 'M': pad2(sb, cal.get(Calendar.MONTH) + 1); break;
                case 'D': pad2(sb, cal.get(Calendar.DAY_OF_MONTH)); break;
                case 'h': pad2(sb, cal.get(Calendar.HOUR_OF_DAY)); break;
                case 'm': pad2(sb, cal.get(Calendar.MINUTE)); break;
                case 's': pad2(sb, cal.get(Calendar.SECOND)); break;
                default: sb.append(ch); break;
            }
        }
        return sb.toString();
    }

    /**
     * A duration in seconds. Pattern letters: h hours, m minutes, s seconds, two digits each; the
     * largest unit in the pattern takes the rest, so "m:s" of 3725 is "62:05".
     */
    public static String formatTime(int sec, String format) {
        boolean hasH = format.indexOf('h') >= 0;
        boolean hasM = format.indexOf('m') >= 0;
        int h = hasH ? sec / 3600 : 0;
        int rest = sec - h * 3600;
        int m = hasM ? rest / 60 : 0;
        int s = rest - m * 60;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            switch (ch) {
                case 'h': pad2(sb, h); break;
                case 'm': pad2(sb, m); break;
                case 's': pad2(sb, s); break;
                default: sb.append(ch); break;
            }
        }
        return sb.toString();
    }

    private static void pad2(StringBuilder sb, int value) {
        if (value < 10)
            sb.append('0');
        sb.append(value);
    }
}
