/*
 * Draws one textured quad. It holds a texture region, a 20-float array of four vertices with five
 * floats each (x and y at offsets 0 and 1, packed color at 2), and the blend and shader passed to
 * the sprite batcher. onTransformUpdate rebuilds positions when the world transform changes or a
 * fill or flip change marks them dirty. It then multiplies them by the renderer's projection
 * matrix, and onRender only submits the prepared array.
 */
package com.calrivio;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class GSprite extends GNode{
    /**
     * Vertices run bottom-left, bottom-right, top-right, top-left, so vertex i starts at index
     * i*5.
     */
    private float[] m_vertices = new float[5*4];
    private int m_srcFunc = GL20.GL_SRC_ALPHA;
    private int m_dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
    private TextureRect m_textureRect;
    private ShaderProgram m_shader;
    private String m_shaderId;
    private String m_iconUrl;

    private int m_fillOrigin = 0;//0代表0%,1代表100%
    private FillMethod m_fillMehod;
    private float m_fillPercent = 1;//填充值
    /**
     * Forces a rebuild of positions even when the world transform id is unchanged.
     */
    private boolean m_fillDirty = false;
    private boolean m_flipX = false;
    private boolean m_flipY = false;
    private boolean m_useStageMatrix = false;

    GStage.LanguageNodeInfo m_languageInfo;

    public GSprite(){
    }

    public GSprite(String url) {
        setTextureWithName(url);
    }

    /**
     * Copies size and region from the package item and writes its UVs; resetting m_transformID
     * forces positions to be rebuilt.
     */
    @Override
    void initWithFuiItem(UIPackageItem item) {
        m_iconUrl = item.url;
        m_textureRect = item.textureRect;
        m_rawWidth = item.width;
        m_rawHeight = item.height;
        m_transform.width = item.width;
        m_transform.height = item.height;
        m_textureRect.setVerticesUV(m_vertices, 0);
        m_transformID = -1;
    }

    /**
     * The flip switch only ever sets flags to true, so a flip already on stays on.
     */
    @Override
    void resetFuiNodeAttr(GNodeAttrItem item) {
        super.resetFuiNodeAttr(item);

        if(item.extAttr!=null){
            GImageNodeAttr imageAttr = (GImageNodeAttr) item.extAttr;
            if(imageAttr.hasColor){
                setColor(imageAttr.color);
            }

            //填充属性
            m_fillMehod = imageAttr.fillMehod;;
            m_fillOrigin = imageAttr.fillOrigin;

            if(item.extAttr!=null){
                switch(imageAttr.flip){
                    case Horizontal:
                        m_flipX = true;
                        break;
                    case Vertical:
                        m_flipY = true;
                        break;
                    case Both:
                        m_flipX = true;
                        m_flipY = true;
                        break;
                }
            }
        }
    }

    /**
     * Tries the UI package first, then a Texture already loaded in the asset manager, using the
     * whole texture. A name matching m_iconUrl skips both branches, so the current size is kept.
     */
    public void setTextureWithName(String name) {
        UIPackageItem item = m_stage.m_fairygui.getItem(name);

        if(item!=null){
            if(m_iconUrl==null||!m_iconUrl.equals(item.url)){
                initWithFuiItem(item);
                m_transformID = -1;
            }
        }else{
            if(m_iconUrl==null||!m_iconUrl.equals(name)){
                m_iconUrl = name;
                Texture texture = m_stage.m_assetManager.get(name, Texture.class);
                m_textureRect = new TextureRect(texture, 0, 0, texture.getWidth(), texture.getHeight(), false);

                m_rawWidth = m_textureRect.width;
                m_rawHeight = m_textureRect.height;

                m_transform.width = m_rawWidth;
                m_transform.height = m_rawHeight;

                m_textureRect.setVerticesUV(m_vertices, 0);
                m_transformID = -1;
            }
        }
    }

    /**
     * Resets the node size to the region's raw size, discarding any earlier setSize.
     */
    public void setTextureRect(TextureRect textureRect){
        m_textureRect = textureRect;

        m_rawWidth = m_textureRect.width;
        m_rawHeight = m_textureRect.height;

        m_transform.width = m_rawWidth;
        m_transform.height = m_rawHeight;

        m_textureRect.setVerticesUV(m_vertices, 0);
        m_transformID = -1;
    }

    /**
     * The swap happens during the rebuild, which recomputes positions from scratch, so turning the
     * flag off undoes it.
     */
    public void setIsFlipX(boolean flip){
        if(m_flipX!=flip){
            m_flipX = flip;
            m_fillDirty = true;
        }
    }

    public void setIsFlipY(boolean flip){
        if(m_flipY!=flip){
            m_flipY = flip;
            m_fillDirty = true;
        }
    }

    public boolean isFlipX(){return m_flipX;}
    public boolean isFlipY(){return m_flipY;}

    @Override
    public void onTransformUpdate()
    {
        if(m_colorDirty){
            m_colorDirty = false;
            // Clearing bit 24 keeps exponent bits 23 to 30 from all being set, so intBitsToFloat
            // cannot yield NaN.
            float color = Float.intBitsToFloat(m_colorBit&0xFEFFFFFF);
            m_vertices[0*5+2] = color;
            m_vertices[1*5+2] = color;
            m_vertices[2*5+2] = color;
            m_vertices[3*5+2] = color;
        }

        if(m_transformID!=m_transform._worldID||m_fillDirty)
        {
            m_transformID = m_transform._worldID;
            m_fillDirty = false;
            float[] vertices = m_vertices;

            // Positions are computed in raw units and scaled here: a node 200 wide over a 100-wide
            // image gives scaleX 2.
            float scaleX  = m_transform.width/m_rawWidth;
            float scaleY  = m_transform.height/m_rawHeight;

            Matrix matrix = m_transform.worldTransform;

            if(m_useStageMatrix){
                matrix = m_stage.m_transform.worldTransform;
            }

            float a = matrix.a*scaleX;
            float b = matrix.b*scaleX;
            float c = matrix.c*scaleY;
            float d = matrix.d*scaleY;
            float tx = matrix.tx;
            float ty = matrix.ty;

            float sx = 0;
            float sy = 0;
            float dx = m_rawWidth;
            float dy = m_rawHeight;

            // Fill shortens the quad instead of scaling it. For raw width 100 at 0.25, origin 0
            // gives sx 0, dx 25; otherwise sx 75, dx 100.
            if(m_fillMehod == FillMethod.Horizontal){
                if(m_fillOrigin==0){
                    dx = m_rawWidth*m_fillPercent;//0代表从左到右填充
                }else{
                    sx = dx - dx*m_fillPercent;//1代表从右到左填充
                }
            }
            else if(m_fillMehod == FillMethod.Vertical){
                if(m_fillOrigin==0){
                    dy = m_rawHeight*m_fillPercent;//0代表从下到上填充
                }else{
                    sy = dy - dy*m_fillPercent;//1代表从上到下填充
                }
            }


            //第0点左下角
            vertices[0*5+0] = a*sx + c*sy + tx;
            vertices[0*5+1] = b*sx + d*sy + ty;

            //第1点右下角
            vertices[1*5+0] = a*dx + c*sy + tx;
            vertices[1*5+1] = b*dx + d*sy + ty;

            //第2点右上角
            vertices[2*5+0] = a*dx + c*dy + tx;
            vertices[2*5+1] = b*dx + d*dy + ty;

            //第3点左上角
            vertices[3*5+0] = a*sx + c*dy + tx;
            vertices[3*5+1] = b*sx + d*dy + ty;

            // Done on the CPU because texture.vsh applies no projection.
            util.spriteMulMatrix(m_vertices,0,m_stage.m_renderer.m_projectionMatrix);

            // Swaps screen x of left and right vertices after projection while UVs stay put,
            // mirroring the image horizontally.
            if(m_flipX){
                float temp = vertices[0];
                vertices[0] = vertices[5];
                vertices[5] = temp;

                temp = vertices[15];
                vertices[15] = vertices[10];
                vertices[10] = temp;
            }

            // Swaps y of vertices 0 and 3 and of 1 and 2, mirroring vertically.
            if(m_flipY){
                float temp = vertices[1];
                vertices[1] = vertices[16];
                vertices[16] = temp;

                temp = vertices[6];
                vertices[6] = vertices[11];
                vertices[11] = temp;
            }
        }
    }

    @Override
    public void onRender(GRenderer renderer){

        if(m_textureRect==null){
            return;
        }

        // This must come before drawSprite so any other batch type is finished first.
        renderer.setCurrentDraw(renderer.m_spriteDraw);
        renderer.m_spriteDraw.drawSprite(m_textureRect.texture,m_shader,m_srcFunc,m_dstFunc,m_vertices,SpriteDraw.QUAD_SIZE);
    }

    public void setBlendFunc(int src,int dst){
        m_srcFunc = src;
        m_dstFunc = dst;
    }

    @Override
    public ShaderProgram setShaderId(String id){
        // Returns early when the same id object is passed again; null stores no shader.
        if(m_shaderId==id){
            return m_shader;
        }
        m_shaderId = id;
        m_shader = id==null?null:m_stage.m_renderer.getShaderById(id);
        return m_shader;
    }

    @Override
    public ShaderProgram getShader(){
        return m_shader;
    }

    /**
     * Ignored unless a horizontal or vertical fill is set, and needs a texture region. UVs change
     * at once, positions on the next transform update.
     */
    void setFillPercent(float percent){
        if(m_fillMehod == FillMethod.Horizontal){
            m_fillPercent = percent;
            m_textureRect.setUPercent(m_vertices, m_fillOrigin, 0, percent);
            m_fillDirty = true;

        }
        else if(m_fillMehod == FillMethod.Vertical){
            m_fillPercent = percent;
            m_textureRect.setVPercent(m_vertices, m_fillOrigin, 0, percent);
            m_fillDirty = true;
        }
    }

    @Override
    protected void applyGrayedState() {
        // Grayed overrides any shader id; clearing it restores the program for m_shaderId, or
        // none.
        m_shader = m_grayed ? m_stage.m_renderer.m_grayedShader : (m_shaderId == null ? null : m_stage.m_renderer.getShaderById(m_shaderId));
    }

    @Override
    public void setIconUrl(String url) {
        if (url != null)
            setTextureWithName(url);
    }

    @Override
    public String getIconUrl() {
        return m_iconUrl;
    }

    @Override
    public void setBlendMode(BlendMode blendMode) {
        m_srcFunc = blendMode.source;
        m_dstFunc = blendMode.dest;
    }

    public void setUseStageMatrix(boolean value){
        m_useStageMatrix = value;
    }

    @Override
    public boolean handleLanguage(GStage.LanguageNodeInfo languageInfo, boolean isCreate) {
        if (languageInfo == null) {
            languageInfo = m_languageInfo;
        } else {
            if (isCreate) {
                m_languageInfo = languageInfo;
                if (!languageInfo.texts.containsKey("en") && m_iconUrl != null)
                    languageInfo.texts.put("en", m_iconUrl);
                attachLanguageEvent();
            }
        }
        if (languageInfo != null) {
            String language = m_stage.getLanguageCode();
            String iconUrl = languageInfo.texts.get(language);
            if (iconUrl == null) {
                iconUrl = languageInfo.texts.get("en");
            }
            if (iconUrl != null) {
                float width = getWidth();
                setIconUrl(iconUrl);
                float height = width / m_rawWidth * m_rawHeight;
                setSize(width, height);
                return true;
            }
        }
        return false;
    }
}
