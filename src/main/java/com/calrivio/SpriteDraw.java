/*
 * Collects textured quads from drawSprite into one float array and draws them through a single
 * libGDX Mesh whose index buffer init builds once. The pending batch's texture, shader and blend
 * factors are kept in fields; drawSprite flushes whenever any of them changes, and flush, finish
 * and end draw whatever is queued. begin must run before drawing in a frame, and it drops any
 * vertices not yet flushed. Render calls and vertex counts add up for the debug getters until
 * resetDebugInfo.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * Batches textured quads. Vertices come in already projected to clip space (x, y, packed ABGR
 * color, u, v; 4 vertices a quad), so no projection uniform is set. The batch is flushed when the
 * texture, the shader or the blend function changes, when it is full, and on flush, finish and
 * end.
 */
public class SpriteDraw implements GRenderer.IDraw {
    static final int VERTEX_SIZE = 5;
    static final int QUAD_SIZE = 4 * VERTEX_SIZE;
    /** Short indices: 8191 quads keep the vertex count under 32768. */
    static final int MAX_QUADS = 8191;

    private GRenderer m_renderer;
    private Mesh m_mesh;
    private final float[] m_vertices = new float[MAX_QUADS * QUAD_SIZE];
    private int m_index = 0;

    private Texture m_lastTexture;
    private ShaderProgram m_lastShader;
    private int m_srcBlend;
    private int m_dstBlend;

    private int m_renderCalls = 0;
    private int m_vertexCount = 0;

    public SpriteDraw() {
    }

    @Override
    public void init(GRenderer renderer) {
        m_renderer = renderer;
        renderer.m_spriteDraw = this;
        // A VAO-backed buffer needs GL ES 3.0; otherwise vertices go through client-side vertex
        // arrays.
        Mesh.VertexDataType type = Gdx.gl30 != null ? Mesh.VertexDataType.VertexBufferObjectWithVAO
                : Mesh.VertexDataType.VertexArray;
        m_mesh = new Mesh(type, false, MAX_QUADS * 4, MAX_QUADS * 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2,
                        ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        short[] indices = new short[MAX_QUADS * 6];
        short j = 0;
        // Each quad's four vertices form two triangles, (0,1,2) and (2,3,0), offset by 4 per quad:
        // the second quad uses 4,5,6,6,7,4.
        for (int i = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = j;
        }
        m_mesh.setIndices(indices);
    }

    @Override
    public void begin() {
        // With m_lastTexture null, the frame's first drawSprite sees a change and takes its state.
        m_index = 0;
        m_lastTexture = null;
        m_lastShader = null;
    }

    /**
     * Queues floatCount floats of vertices (a multiple of 20). A null shader draws with the
     * renderer's "texture" shader.
     */
    public void drawSprite(Texture texture, ShaderProgram shader, int srcBlend, int dstBlend, float[] vertices,
            int floatCount) {
        if (shader == null)
            shader = m_renderer.getShaderById("texture");
        // The flush runs with the old state before the new one is stored, so queued quads keep
        // their own texture, shader and blend.
        if (texture != m_lastTexture || shader != m_lastShader || srcBlend != m_srcBlend || dstBlend != m_dstBlend) {
            flush();
            m_lastTexture = texture;
            m_lastShader = shader;
            m_srcBlend = srcBlend;
            m_dstBlend = dstBlend;
        }
        int offset = 0;
        while (offset < floatCount) {
            // When full, the batch is drawn and filled again. The array holds whole quads, so a
            // multiple of 20 floats splits on quad boundaries: with 8190 quads queued, two more
            // put one in, flush, then queue the other.
            if (m_index == m_vertices.length)
                flush();
            int count = Math.min(floatCount - offset, m_vertices.length - m_index);
            System.arraycopy(vertices, offset, m_vertices, m_index, count);
            m_index += count;
            offset += count;
        }
    }

    @Override
    public void draw(GNode node) {
        // Quads arrive through drawSprite.
    }

    @Override
    public void flush() {
        // With nothing queued, as on the first state change after begin, nothing is drawn and
        // m_lastTexture may still be null.
        if (m_index == 0)
            return;
        int quads = m_index / QUAD_SIZE;
        m_mesh.setVertices(m_vertices, 0, m_index);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(m_srcBlend, m_dstBlend);
        m_lastTexture.bind(0);
        m_lastShader.bind();
        m_lastShader.setUniformi("u_texture", 0);
        m_mesh.render(m_lastShader, GL20.GL_TRIANGLES, 0, quads * 6);
        m_renderCalls++;
        // Counts vertices, which getVertexIndex reports.
        m_vertexCount += quads * 4;
        m_index = 0;
    }

    @Override
    public void finish() {
        flush();
    }

    @Override
    public void end() {
        flush();
    }

    @Override
    public void dispose() {
        if (m_mesh != null) {
            m_mesh.dispose();
            m_mesh = null;
        }
    }

    @Override
    public void resetDebugInfo() {
        m_renderCalls = 0;
        m_vertexCount = 0;
    }

    @Override
    public int getRenderCalls() {
        return m_renderCalls;
    }

    @Override
    public int getVertexIndex() {
        return m_vertexCount;
    }

    @Override
    public void updateProjectionMatrix(Matrix4 matrix) {
        // Vertices are projected on the CPU (util.spriteMulMatrix).
    }

    @Override
    public String getName() {
        return "sprite";
    }
}
