package com.spine;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.calrivio.GNode;
import com.calrivio.GRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Draws SpineNodes through a PolygonSpriteBatch. Unlike sprites, vertices stay in node space: the
 * node's world matrix is the batch transform and the projection is applied on the GPU.
 */
public class SpineDraw implements GRenderer.IDraw {
    private PolygonSpriteBatch m_batch;
    private SkeletonRenderer m_skeletonRenderer;
    private Matrix4 m_projectionMatrix;
    private int m_renderCalls;
    private int m_vertexIndex;

    @Override
    public void init(GRenderer renderer) {
        renderer.m_spineDraw = this;
        m_projectionMatrix = renderer.m_projectionMatrix;
        // Counts the vertices the skeleton renderer submits (5 floats each).
        m_batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count, short[] triangles,
                             int trianglesOffset, int trianglesCount) {
                super.draw(texture, vertices, offset, count, triangles, trianglesOffset, trianglesCount);
                m_vertexIndex += count / 5;
            }
        };
        m_skeletonRenderer = new SkeletonRenderer();
    }

    /**
     * The projection is copied at every begin, so in-place changes to the renderer's matrix are
     * seen too.
     */
    @Override
    public void begin() {
        m_batch.setProjectionMatrix(m_projectionMatrix);
        m_batch.begin();
    }

    @Override
    public void draw(GNode node) {
        SpineNode spine = (SpineNode) node;
        m_batch.setTransformMatrix(spine.m_worldMatrix);
        m_skeletonRenderer.draw(m_batch, spine.m_skeleton);
    }

    @Override
    public void flush() {
        m_batch.flush();
    }

    @Override
    public void finish() {
        end();
    }

    /**
     * The batch turns GL_BLEND off when it ends; SpriteDraw enables it again on each flush.
     */
    @Override
    public void end() {
        m_batch.end();
        m_renderCalls += m_batch.renderCalls;
    }

    @Override
    public void dispose() {
        m_batch.dispose();
    }

    @Override
    public void resetDebugInfo() {
        m_renderCalls = 0;
        m_vertexIndex = 0;
    }

    @Override
    public int getRenderCalls() {
        return m_renderCalls;
    }

    @Override
    public int getVertexIndex() {
        return m_vertexIndex;
    }

    @Override
    public void updateProjectionMatrix(Matrix4 matrix) {
        m_projectionMatrix = matrix;
    }

    @Override
    public String getName() {
        return "spine";
    }
}
