package com.calrivio;

import com.badlogic.gdx.graphics.Texture;

/**
 * A rectangle of a texture and its UVs. x, y, w, h are the region as it lies in the texture, in
 * pixels from the top-left. When rotated, the image is stored turned 90 degrees clockwise (its top
 * edge along the region's right side), so width and height, the image's own size, are h and w.
 * Vertex UVs are written for the quad order of GSprite and GTextField: top-left, top-right,
 * bottom-right, bottom-left, at floats 3-4 of each 5-float vertex.
 */
public class TextureRect {
    public Texture texture;
    public float x, y;
    public float width, height;
    public boolean rotated;
    public float u, v, u2, v2;

    public TextureRect() {
    }

    public TextureRect(Texture texture, float x, float y, float w, float h, boolean rotated) {
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.rotated = rotated;
        this.width = rotated ? h : w;
        this.height = rotated ? w : h;
        float invW = 1f / texture.getWidth();
        float invH = 1f / texture.getHeight();
        u = x * invW;
        v = y * invH;
        u2 = (x + w) * invW;
        v2 = (y + h) * invH;
    }

    public void setVerticesUV(float[] vertices, int offset) {
        setUV(vertices, offset, 0, 0, 1, 1);
    }

    /**
     * Horizontal fill: keeps the fraction percent of the image, from the left (origin 0) or from
     * the right (origin 1).
     */
    public void setUPercent(float[] vertices, int origin, int offset, float percent) {
        if (origin == 0)
            setUV(vertices, offset, 0, 0, percent, 1);
        else
            setUV(vertices, offset, 1 - percent, 0, 1, 1);
    }

    /**
     * Vertical fill: keeps the fraction percent of the image, from the top (origin 0) or from the
     * bottom (origin 1), as GSprite trims the quad (y down).
     */
    public void setVPercent(float[] vertices, int origin, int offset, float percent) {
        if (origin == 0)
            setUV(vertices, offset, 0, 0, 1, percent);
        else
            setUV(vertices, offset, 0, 1 - percent, 1, 1);
    }

    /**
     * UVs of the image part [left, right] x [top, bottom], in fractions of the image.
     */
    private void setUV(float[] vertices, int offset, float left, float top, float right, float bottom) {
        setCornerUV(vertices, offset + 3, left, top);
        setCornerUV(vertices, offset + 8, right, top);
        setCornerUV(vertices, offset + 13, right, bottom);
        setCornerUV(vertices, offset + 18, left, bottom);
    }

    private void setCornerUV(float[] vertices, int index, float fx, float fy) {
        if (rotated) {
            // The image point (fx, fy) lies at (1 - fy, fx) of the stored region.
            vertices[index] = u + (u2 - u) * (1 - fy);
            vertices[index + 1] = v + (v2 - v) * fx;
        } else {
            vertices[index] = u + (u2 - u) * fx;
            vertices[index + 1] = v + (v2 - v) * fy;
        }
    }
}
