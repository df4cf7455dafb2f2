/*
 * Owns the frame's shared rendering state: a cache of compiled shader programs built from inline
 * GLSL sources, the projection matrix, and the registered IDraw batchers, of which at most one is
 * active at a time. A frame runs begin; nodes then call setCurrentDraw and submit through the
 * active batcher. Switching to another batcher finishes the previous one first. end closes the
 * active batcher and sums each batcher's counters into m_renderCalls and m_vertexIndex.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

//渲染器.目前实现了Sprite,Spriner两种渲染.后续还可以添加更多类型
public class GRenderer {
    /**
     * Contract for one kind of batcher: init runs once on registration, begin and finish bracket
     * each stretch as the active batcher, and the debug counters are read and then reset by the
     * renderer.
     */
    public interface IDraw {
        void init(GRenderer renderer);
        void begin();
        void draw(GNode node);
        void flush();
        void finish();
        void end();
        void dispose();
        void resetDebugInfo();
        int getRenderCalls();
        int getVertexIndex();
        void updateProjectionMatrix(Matrix4 matrix);
        String getName();
    }

    public interface IDrawFactory {
        IDraw create();
    }


    /**
     * setProjectionMatrix stores the caller's Matrix4 object itself, and sprites multiply their
     * vertices by it.
     */
    public Matrix4 m_projectionMatrix = new Matrix4();
    public boolean m_isBlendEnabled = false;
    public ShaderProgram m_grayedShader;
    public SpriteDraw m_spriteDraw;
    public IDraw m_spineDraw;
    public ObjectMap<String,ShaderProgram> shaders = new ObjectMap<>();
    public int m_renderCalls;
    public int m_vertexIndex;

    /**
     * Maps a source name such as texture.vsh to GLSL text; getShaderById looks here before reading
     * a file.
     */
    private ObjectMap<String,String> m_strings;
    /**
     * The batcher currently collecting geometry, or null when none is open.
     */
    private IDraw m_currentDraw;
    /**
     * Batchers registered through addDraw, in order; projection updates and frame totals cover
     * only these.
     */
    Array<IDraw> m_draws = new Array<>(IDraw.class);

    /**
     * initStrings must run before the preloads because they compile from its sources; a compile
     * failure in any of the three throws from the constructor.
     */
    public GRenderer(){
        initStrings();

        //预加载shader
        getShaderById("texture");
        getShaderById("alpha_test");
        m_grayedShader = getShaderById("grayed");
    }


    /**
     * Clears the totals and every batcher's counters so end reports only this frame; a batcher
     * still active from before is begun again.
     */
    void begin(){
        m_renderCalls = 0;
        m_vertexIndex = 0;
        for(int i = 0; i < m_draws.size; i++){
            IDraw draw = m_draws.items[i];
            draw.resetDebugInfo();
        }

        if(m_currentDraw!=null){
            m_currentDraw.begin();
        }
    }

    public void flush()
    {
        if(m_currentDraw!=null){
            m_currentDraw.flush();
        }
    }

    /**
     * Clearing the active batcher means the next setCurrentDraw calls begin even on the same
     * batcher.
     */
    public void finish()
    {
        if(m_currentDraw!=null){
            m_currentDraw.finish();
            m_currentDraw = null;
        }
    }

    /**
     * The active batcher is ended before summing so its last batch is counted; counters are reset
     * after being added so a second end adds nothing.
     */
    void end(){
        if(m_currentDraw!=null){
            m_currentDraw.end();
            m_currentDraw = null;
        }

        for(int i = 0; i < m_draws.size; i++){
            IDraw draw = m_draws.items[i];
            m_renderCalls += draw.getRenderCalls();
            m_vertexIndex += draw.getVertexIndex();
            draw.resetDebugInfo();
        }
    }



    /**
     * Disposes every cached program and every registered batcher, then empties both collections.
     */
    public void dispose(){
        for(ObjectMap.Entry<String,ShaderProgram> entry : shaders){
            entry.value.dispose();
        }
        shaders.clear();
        for(int i = 0; i < m_draws.size; i++){
            m_draws.items[i].dispose();
        }
        m_draws.clear();
    }

    /**
     * Only affects shader ids not yet cached, since getShaderById returns a cached program without
     * rereading sources.
     */
    public void setString(String key, String value){
        m_strings.put(key,value);
    }

    /**
     * Rebuilds the source map, discarding setString entries; texture.vsh passes a_position through
     * unchanged, so callers must supply clip-space positions, while texture_mvp.vsh applies
     * u_projTrans.
     */
    public void initStrings() {
        m_strings = new ObjectMap<>();
        m_strings.put("texture.vsh", "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
		        "attribute vec2 a_texCoord0;\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "void main(){\n" +
                "    v_color = a_color;\n" +
                "    v_color.a = a_color.a * (255.0/254.0);\n" +
                "    v_texCoords = a_texCoord0;\n" +
                "    gl_Position = a_position;\n" +
                "}\n");

        m_strings.put("texture.fsh", "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n" +
                "}");

        // Replaces RGB with one Rec. 709 luminance value and keeps alpha; pure red (1,0,0) becomes
        // 0.2126 in every channel.
        m_strings.put("grayed.fsh", "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.xyz = vec3(0.2126*color.r + 0.7152*color.g + 0.0722*color.b);\n" +
                "    gl_FragColor = color;\n" +
                "}");

        // Fragments with texture alpha of 0.5 or less are discarded outright instead of blended.
        m_strings.put("alpha_test.fsh","#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 texColor = texture2D(u_texture, v_texCoords);\n" +
                "    if (texColor.a <= 0.5){\n" +
                "        discard;\n" +
                "    }\n" +
                "    gl_FragColor = texColor*v_color;\n" +
                "}");

        // Scales RGB by 0.75 and keeps alpha; white becomes (0.75, 0.75, 0.75).
        m_strings.put("dark.fsh","#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.r=0.75*color.r;color.g=0.75*color.g;color.b=0.75*color.b;\n" +
                "    gl_FragColor = color;\n" +
                "}");

        //带投影矩阵的顶点着色器
        m_strings.put("texture_mvp.vsh",
                "attribute vec4 a_position;\n" +
                        "attribute vec4 a_color;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "uniform mat4 u_projTrans;\n" +
                        "varying vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "   v_color = a_color;\n" +
                        "   v_color.a = v_color.a * (255.0/254.0);\n" +
                        "   v_texCoords = a_texCoord0;\n" +
                        "   gl_Position =  u_projTrans * a_position;\n" +
                        "}\n");

        // Paints every pixel a flat 0.1 grey while keeping the textured alpha.
        m_strings.put("sketch.fsh","#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.xyz = vec3(0.1, 0.1, 0.1);\n" +
                "    gl_FragColor = color;\n" +
                "}");
    }

    /**
     * Returns the cached program, or compiles the source pair chosen by the switch. An id outside
     * the switch returns null and caches nothing; a failed compile throws IllegalArgumentException
     * carrying the GLSL log.
     */
    public ShaderProgram getShaderById(String shaderId) {
        ShaderProgram shader = shaders.get(shaderId);
        if (shader != null) return shader;

        String vsh = null;
        String fsh = null;
        switch (shaderId) {
            case "dark_mvp": {
                vsh = "texture_mvp.vsh";
                fsh = "dark.fsh";
                break;
            }
            case "texture": {
                vsh = "texture.vsh";
                fsh = "texture.fsh";
                break;
            }

            case "sketch": {
                vsh = "texture.vsh";
                fsh = "sketch.fsh";
                break;
            }
            case "alpha_test":{
                vsh = "texture.vsh";
                fsh = "alpha_test.fsh";
                break;
            }
            case "grayed": {
                vsh = "texture.vsh";
                fsh = "grayed.fsh";
                break;
            }
        }

        // Each name is looked up in m_strings, then read from res/shaders/ under the same name,
        // e.g. res/shaders/texture.vsh.
        if (vsh != null && fsh != null) {
            String vertexShader = m_strings.get(vsh);
            String fragmentShader = m_strings.get(fsh);

            if (vertexShader == null) vertexShader = Gdx.files.internal("res/shaders/" + vsh).readString();

            if (fragmentShader == null) fragmentShader = Gdx.files.internal("res/shaders/" + fsh).readString();

            shader = new ShaderProgram(vertexShader,fragmentShader);
            // Checked before caching, so a failed program is neither stored nor returned.
            if (!shader.isCompiled()) {
                throw new IllegalArgumentException("Error compiling shader: " + shaderId + "->" +  shader.getLog());
            }
            // Stored only once compiled, so a later request for the same id compiles it again.
            shaders.put(shaderId,shader);
        }
        return shader;
    }

    /**
     * Sprites read the matrix only when they rebuild positions, so vertices already computed keep
     * the old projection until their next rebuild.
     */
    void setProjectionMatrix(Matrix4 matrix)
    {
        m_projectionMatrix = matrix;

        //通知draw更新投影矩阵
        for(int i = 0; i < m_draws.size; i++){
            m_draws.items[i].updateProjectionMatrix(m_projectionMatrix);
        }
    }

    /**
     * Passing the batcher already active does nothing, so nodes can call this before every draw; a
     * different batcher finishes the old one first so batches stay in submission order.
     */
    public void setCurrentDraw(IDraw draw) {
        if(m_currentDraw!=draw ){
            if(m_currentDraw!=null){
                m_currentDraw.finish();
            }
            m_currentDraw = draw;
            m_currentDraw.begin();
        }
    }

    /**
     * init runs before the batcher joins the list; from then on it gets projection updates and
     * counts toward frame totals.
     */
    public void addDraw(IDraw draw){
        draw.init(this);
        m_draws.add(draw);
    }

    /**
     * Linear search by getName; returns the first match or null.
     */
    public IDraw getDraw(String name){
        for(int i = 0; i < m_draws.size; i++){
            IDraw draw = m_draws.items[i];
            if(draw.getName().equals(name)){
                return draw;
            }
        }
        return null;
    }
}
