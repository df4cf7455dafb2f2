/*
 * All nine quads are built in onTransformUpdate, and onRender only submits them. Slice lines come
 * from the grid and the node's current size, and UVs from the grid's fractions of the image.
 * Vertices are rebuilt only when the world transform id changes, while a colour change rewrites
 * just the colour slots.
 */
package com.calrivio;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A nine-slice image from a package item with a grid (UIPackageItem.scale9Grid: x, y, width,
 * height inside the image). The corners keep their size, the edges stretch along one axis and the
 * centre along both. Drawn as nine quads.
 */
public class GScale9Sprite extends GNode {
    private static final int QUAD_FLOATS = 5 * 4;

    /**
     * Nine quads in row-major order, top-left slice first, with five floats per vertex.
     */
    private final float[] m_vertices = new float[9 * QUAD_FLOATS];
    /** u, v of the image corners top-left, top-right, bottom-right, bottom-left. */
    private final float[] m_cornerUV = new float[QUAD_FLOATS];
    private TextureRect m_textureRect;
    private int[] m_grid;
    /** The image's own size: the grid's frame (m_rawWidth/Height follow a size set from the package). */
    private float m_imageWidth;
    private float m_imageHeight;
    private int m_srcFunc = GL20.GL_SRC_ALPHA;
    private int m_dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
    private ShaderProgram m_shader;
    private String m_shaderId;

    @Override
    void initWithFuiItem(UIPackageItem item) {
        m_textureRect = item.textureRect;
        m_grid = item.scale9Grid;
        m_imageWidth = item.width;
        m_imageHeight = item.height;
        // The display size starts at the image size; any other size set later stretches the
        // slices.
        m_rawWidth = item.width;
        m_rawHeight = item.height;
        m_transform.width = item.width;
        m_transform.height = item.height;
        m_textureRect.setVerticesUV(m_cornerUV, 0);
        // Invalidates the stored id so the next onTransformUpdate rebuilds the quads for this
        // item.
        m_transformID = -1;
    }

    @Override
    void resetFuiNodeAttr(GNodeAttrItem item) {
        super.resetFuiNodeAttr(item);
        if (item.extAttr != null) {
            // Extra attributes are cast to image attributes here, and only their tint is used.
            GImageNodeAttr imageAttr = (GImageNodeAttr) item.extAttr;
            if (imageAttr.hasColor)
                setColor(imageAttr.color);
        }
    }

    /** Slice lines along one axis: the borders keep their size unless the size is too small. */
    private static void slices(float[] out, float size, float raw, float start, float end) {
        // start and end are the grid's two lines in the image. With raw 100 and lines at 10 and
        // 90, size 200 gives 0, 10, 190, 200. At size 15 the borders total 20 and both scale by
        // 0.75 to 7.5, giving 0, 7.5, 7.5, 15 and an empty centre.
        float left = start;
        float right = raw - end;
        if (left + right > size) {
            float s = size / (left + right);
            left *= s;
            right *= s;
        }
        out[0] = 0;
        out[1] = left;
        out[2] = size - right;
        out[3] = size;
    }

    @Override
    protected void onTransformUpdate() {
        // Colour is checked before the early return, so a tint change is applied even when nothing
        // has moved.
        if (m_colorDirty) {
            m_colorDirty = false;
            float color = Float.intBitsToFloat(m_colorBit & 0xFEFFFFFF);
            for (int i = 0; i < 9 * 4; i++) {
                m_vertices[i * 5 + 2] = color;
            }
        }
        // The quads are rebuilt only when the world transform id has changed since the last build.
        if (m_transformID == m_transform._worldID)
            return;
        m_transformID = m_transform._worldID;

        float rawW = m_imageWidth;
        float rawH = m_imageHeight;
        float[] xs = new float[4];
        float[] ys = new float[4];
        slices(xs, m_transform.width, rawW, m_grid[0], m_grid[0] + m_grid[2]);
        slices(ys, m_transform.height, rawH, m_grid[1], m_grid[1] + m_grid[3]);
        // The same lines in fractions of the image, for the UVs.
        float[] fx = {0, m_grid[0] / rawW, (m_grid[0] + m_grid[2]) / rawW, 1};
        float[] fy = {0, m_grid[1] / rawH, (m_grid[1] + m_grid[3]) / rawH, 1};

        Matrix m = m_transform.worldTransform;
        float[] v = m_vertices;
        float[] c = m_cornerUV;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int off = (row * 3 + col) * QUAD_FLOATS;
                for (int k = 0; k < 4; k++) {
                    // Corners top-left, top-right, bottom-right, bottom-left.
                    int ix = col + ((k == 1 || k == 2) ? 1 : 0);
                    int iy = row + (k >= 2 ? 1 : 0);
                    int idx = off + k * 5;
                    float x = xs[ix];
                    float y = ys[iy];
                    v[idx] = m.a * x + m.c * y + m.tx;
                    v[idx + 1] = m.b * x + m.d * y + m.ty;
                    // UVs start from the image's top-left corner and move along its top edge by fx
                    // and its left edge by fy.
                    v[idx + 3] = c[3] + (c[8] - c[3]) * fx[ix] + (c[18] - c[3]) * fy[iy];
                    v[idx + 4] = c[4] + (c[9] - c[4]) * fx[ix] + (c[19] - c[4]) * fy[iy];
                }
                util.spriteMulMatrix(v, off, m_stage.m_renderer.m_projectionMatrix);
            }
        }
    }

    @Override
    public void onRender(GRenderer renderer) {
        if (m_textureRect == null)
            return;
        renderer.setCurrentDraw(renderer.m_spriteDraw);
        renderer.m_spriteDraw.drawSprite(m_textureRect.texture, m_shader, m_srcFunc, m_dstFunc, m_vertices,
                9 * QUAD_FLOATS);
    }

    @Override
    public void setBlendMode(BlendMode blendMode) {
        // The pair is stored and passed to drawSprite; the base class's setBlendMode is not
        // called.
        m_srcFunc = blendMode.source;
        m_dstFunc = blendMode.dest;
    }

    @Override
    public ShaderProgram setShaderId(String id) {
        m_shaderId = id;
        // A null id clears the custom shader.
        m_shader = id == null ? null : m_stage.m_renderer.getShaderById(id);
        return m_shader;
    }

    @Override
    public ShaderProgram getShader() {
        return m_shader;
    }

    @Override
    protected void applyGrayedState() {
        // While grayed, the grayed shader takes the place of any custom one; leaving gray looks
        // the custom shader up again by its stored id.
        m_shader = m_grayed ? m_stage.m_renderer.m_grayedShader
                : (m_shaderId == null ? null : m_stage.m_renderer.getShaderById(m_shaderId));
    }
}
