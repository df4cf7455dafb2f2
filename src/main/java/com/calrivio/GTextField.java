/*
 * Draws a bitmap-font string as one textured quad per character other than space and newline, and
 * submits all quads in one sprite draw. setText, font changes and language switches map each
 * character to a font glyph (missing ones fall back to the font's default glyph) and count lines;
 * recalcSize then measures per-line heights and the text box and resizes the node according to
 * m_autoSize. onTransformUpdate fills the shared vertex buffer in stages: color when the color or
 * text changes, UVs and buffer size when m_isTextDirty is set, and positions when the text or the
 * world transform changes. onRender sends that buffer, so m_glyphs, m_lineHights and m_drawLength
 * must match m_text before the transform update runs.
 */
package com.calrivio;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;

public class GTextField extends GNode
{
    static class LineItem {
        float height, width;
        Array<GFontGlyph> glyphs;//每行的索引信息
    }

    static final int VERTEX_SIZE = 5 * 4;//每个字符4个顶点,每个顶点x,y,color,u,v共5个float,合计20个float
    private float[] m_vertices;
    private GBitmapFont m_font;
    private Texture m_texture;
    private ShaderProgram m_shader;

    private float m_textWidth;
    private float m_textHeight;

    private int m_lineCount;
    /**
     * Gets one entry per line, which is the newline count plus one. checkGlyphsSize sizes it,
     * recalcSize fills it in font units, and onTransformUpdate reads it while placing glyphs.
     */
    private FloatArray m_lineHights;//每行的高度

    /**
     * The array may be up to 16 slots longer than the text, so only the first m_length entries are
     * current.
     */
    private GFontGlyph[] m_glyphs;//所有字符的索引

    private String m_fontName;
    /**
     * Set by changes to text, font or size and cleared in onTransformUpdate. While set, it resizes
     * the vertex buffer, refills colors and UVs, and forces a new layout.
     */
    private boolean m_isTextDirty;

    private float m_fontSize;
    private float m_lineSpace;
    private int m_letterSpace;

    private String m_shaderId;
    private int m_srcFunc;
    private int m_dstFunc;
    private boolean m_isTemplateVar;

    private boolean m_singleLine = false;
    private byte m_align = 0;
    private byte m_verticalAlign = 0;
    /**
     * 1 sizes width and height from the text and 2 sizes only the height, both in recalcSize. 3
     * shrinks the glyphs at layout time to fit the current width. Any other value leaves the node
     * size alone.
     */
    private int m_autoSize;

    String m_text;


    /**
     * No font is assigned here. initWithFuiItem or resetFuiNodeAttr must set one before setText or
     * setFontSize, because both read m_font.
     */
    public GTextField()
    {
        m_vertices = new float[0];
        m_lineHights = new FloatArray();
        m_glyphs = new GFontGlyph[0];
        m_text = "";
        m_isTextDirty = false;
        m_length = 0;
        m_drawLength = 0;
        m_lineSpace = 3;
        m_fontSize = 24;
        m_srcFunc = GL20.GL_SRC_ALPHA;
        m_dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
        m_autoSize = 1;
    }

    public GTextField(String fontName,String text){
        this();
        // A null or empty name falls back to the stage default font. The font is set before
        // setText so that glyph lookup and measuring have a font to use.
        if (fontName==null || fontName.isEmpty()){
            fontName = m_stage.m_defaultFont;
        }
        UIPackageItem fuiItem = m_stage.m_fairygui.getItem(fontName);
        initWithFuiItem(fuiItem);
        setText(text);
    }

    @Override
    void initWithFuiItem(UIPackageItem _fuiItem) {
        // Resets the display size to the font's own size, so the scale in recalcSize starts at 1.
        setFontUrlWithItem(_fuiItem);
        m_fontSize = m_font.size;
    }

    public void setFontName(String val){
        setFontUrl(val);
    }

    public String getFontName(){
        return m_fontName;
    }

    public float getFontSize(){
        return m_fontSize;
    }

    private void setFontUrl(String url){
        if (m_fontName==null || !m_fontName.equals(url)){
            UIPackageItem fuiItem = m_stage.m_fairygui.getItem(url);
            setFontUrlWithItem(fuiItem);
            // The text's glyphs and size are taken again from the new font.
            checkGlyphsSize();
            recalcSize();
        }
    }

    /**
     * The comparison uses the item's url rather than the lookup key. Marking the text dirty makes
     * the next transform update rebuild UVs against the new texture.
     */
    private void setFontUrlWithItem(UIPackageItem fuiItem){
        if (m_fontName==null || !m_fontName.equals(fuiItem.url)){
            m_fontName = fuiItem.url;
            m_font = fuiItem.font;
            m_texture = m_font.mainTexture;
            m_isTextDirty = true;
        }
    }

    @Override
    void resetFuiNodeAttr(GNodeAttrItem nodeAttr) {
    // The font is set first and the text last, so setText measures with the final font, size,
    // spacing and auto-size mode. The transform size is reset to the raw size before that, so
    // modes 2 and 3 start from the designed box.
    super.resetFuiNodeAttr(nodeAttr);
    if (nodeAttr.extAttr==null){
        return;
    }
    GTextNodeAttr extAttr = (GTextNodeAttr)nodeAttr.extAttr;
    m_isTemplateVar = extAttr.isTemplateVar;
    if (m_isTemplateVar){
        // Each reset creates a new variable map, which drops any earlier setVar values.
        m_vars = new ObjectMap<String, Object>();
    }
    UIPackageItem fuiItem = m_stage.m_fairygui.getItem(extAttr.font != null?extAttr.font:m_stage.m_defaultFont);
    setFontUrlWithItem(fuiItem);
    m_fontSize = extAttr.size;
    m_lineSpace = extAttr.lineSpacing;
    m_letterSpace = extAttr.letterSpacing;
    m_singleLine = extAttr.singleLine;
    m_autoSize = extAttr.autoSize;
    m_rawText = extAttr.text;
    m_align = extAttr.align;
    m_verticalAlign = extAttr.verticalAlign;
    m_transform.width = m_rawWidth;
    m_transform.height = m_rawHeight;

    // Color is applied only when the font allows tinting.
    if (m_font.colorEnabled) setColor(extAttr.color);

    setText(extAttr.text);
        }

    public boolean isTextEqual(String val){
        if (m_text==null || val==null){
            return m_text==null && val==null;
        }
        return m_text.equals(val);
    }

    public String getText(){
        return m_text;
    }

    public boolean isTextEmpty(){
        return m_text==null || m_text.isEmpty();
    }

    public void setText(String val){
        // Null is stored as "". Unchanged text returns early, which is why handleLanguage clears
        // m_text first. Only characters other than space and newline get quads. For example, "a
        // b\nc" gives length 5 and m_drawLength 3.
        if (val==null) val="";
        if (m_text!=null && m_text.equals(val)) return;
        m_text = val;
        m_length = m_text.length();
        m_isTextDirty = true;

        m_drawLength = 0;
        for (int i = 0; i < m_length; i++) {
            char c = m_text.charAt(i);
            if (c!=' ' && c!='\n'){
                ++m_drawLength;
            }
        }
        checkGlyphsSize();
        recalcSize();
    }

    private void checkGlyphsSize(){
        // The array is rebuilt when it is too small or more than 16 slots too large. For example,
        // 40 slots with a 20-character text gives -20 and a new array of 20, while 30 slots keep
        // their array.
        int flushSize = m_length - m_glyphs.length;
        if (flushSize>0 || flushSize<-16){
            m_glyphs = new GFontGlyph[m_length];
        }
        int lineCount = 1;
        for (int i = 0; i < m_length; i++) {
            m_glyphs[i] = m_font.glyphs.get(m_text.charAt(i));
            if (m_glyphs[i]==null){
                m_glyphs[i] = m_font.defaulGlyph;
                if (util.IsLog) {
                    util.logDebug("TextField","lost:"+m_text.charAt(i));
                }
            }
            if (m_glyphs[i].code=='\n'){
                ++lineCount;
            }
        }
        m_lineHights.setSize(lineCount);
    }

    private void recalcSize(){
        // Widths are measured in display pixels, while line heights stay in font units until the
        // end. Letter spacing follows every non-newline character except the last character of the
        // whole text. For example, "ab" with advances of 10 at scale 1 and spacing 2 measures
        // 10+2+10 = 22.
        float scale = m_fontSize/m_font.size;
        // The space width grows with scale like the glyphs. Example: font size 24 shown at 48 gives
        // scale 2 and round(24*0.5*2) = 24.
        float spaceLen = Math.round(m_font.size * 0.5f * scale);
        int lineNum = 0;
        float maxLineWidth = 0,maxTextWidth = 0;
        float maxLineHeight = 0,maxTextHeight = 0;
        for (int i = 0; i < m_length; i++) {
            GFontGlyph glyph = m_glyphs[i];
            if (glyph.code=='\n'){
                // An empty line takes the font's line height so that blank lines still take up
                // space.
                if (maxLineHeight==0){
                    maxLineHeight=m_font.lineHeight;
                }
                m_lineHights.items[lineNum] = maxLineHeight;
                ++lineNum;
                maxLineWidth = 0;
                maxLineHeight = 0;
            }else {
                float advance = (glyph.offsetX + glyph.advance)*scale;
                float lineHeight = glyph.lineHeight;

                if (glyph.code == ' ') {
                    advance = spaceLen;
                }
                maxLineWidth += advance;
                if (i != m_length-1) {//最后一个不需要间距
                    maxLineWidth += m_letterSpace;
                }
                if (maxLineWidth > maxTextWidth) {
                    maxTextWidth = maxLineWidth;
                }
                if (lineHeight > maxLineHeight) {
                    maxLineHeight = lineHeight;
                }
            }
        }

        // Stores the last line. It stays 0 when the text is empty or ends with a newline.
        m_lineHights.items[lineNum] = maxLineHeight;
        if (lineNum!=0){
            for (int line = 0; line < m_lineHights.size; line++) {
                maxTextHeight += m_lineHights.items[line];
            }
            // The spacing is divided by scale because the total is multiplied by scale below, so
            // m_lineSpace stays in display pixels. For example, two lines of 24 with spacing 3 at
            // scale 2 give (48+1.5)*2 = 99.
            maxTextHeight += (m_lineHights.size-1)*m_lineSpace/scale;
        }else{
            maxTextHeight = maxLineHeight;
        }
        m_textWidth = maxTextWidth;
        m_textHeight = maxTextHeight*scale;
        // Adds 2 pixels on each side, which matches the (2,2) start offset used in
        // onTransformUpdate.
        float padSize = 2*2;
        float resultWidth = m_textWidth + padSize;
        float resultHeight = m_textHeight + padSize;
        if (m_autoSize==1){//宽高都自动
            setSize(resultWidth,resultHeight);
        }else if (m_autoSize==2){//仅高度自动
            setHeight(resultHeight);
        }
    }

    private int m_length;
    private int m_drawLength;

    @Override
    public void onTransformUpdate()
    {
        if (m_isTextDirty){
            int flushSize = m_drawLength - m_vertices.length/VERTEX_SIZE;
            // The buffer grows when it is short and shrinks only when more than 8 quads are spare.
            if (flushSize>0 || flushSize<-8){
                m_vertices = new float[m_drawLength * VERTEX_SIZE];
            }
            // A new buffer is all zeros, so the colors must be written again.
            m_colorDirty = true;
        }

        if (m_colorDirty)
        {
            m_colorDirty = false;
            float[] verticesRef = m_vertices;
            for (int i = 0; i < m_drawLength; i++){
                int idx = i * VERTEX_SIZE;
                // Clears the low bit of the top byte before the bits are reinterpreted as a float.
                // This is the same packing libGDX uses for colors, and it keeps the value from
                // being a NaN.
                float color = Float.intBitsToFloat(m_colorBit & 0xFEFFFFFF);
                verticesRef[idx+2] = color;
                verticesRef[idx+7] = color;
                verticesRef[idx+12] = color;
                verticesRef[idx+17] = color;
            }
        }

        // Colors are refreshed above even when this returns early.
        if (m_transformID==m_transform._worldID && !m_isTextDirty) return;

        m_transformID = m_transform._worldID;

        // UVs change only when the text changes. Quad i belongs to the i-th character that is
        // neither a space nor a newline, the same order that the position loop uses.
        if (m_isTextDirty){
            m_isTextDirty = false;
            float[] verticesRef = m_vertices;
            int drawIndex=0;
            for (int i = 0; i < m_length; i++) {
                if (m_glyphs[i].code!=' ' && m_glyphs[i].code!='\n') {
                    GFontGlyph glyph = m_glyphs[i];
                    glyph.textureRect.setVerticesUV(verticesRef, drawIndex * VERTEX_SIZE);
                    ++drawIndex;
                }
            }
        }


        if (m_drawLength>=0) {
            float x=0,y=0;
            Matrix worldTransform = m_transform.worldTransform;
        float a = worldTransform.a;
        float b = worldTransform.b;
        float c = worldTransform.c;
        float d = worldTransform.d;
        float tx = worldTransform.tx;
        float ty = worldTransform.ty;

            float xOffsetAdd = 0;//对齐的偏移
            float yOffsetAdd = 0;//对齐的偏移

            // Uses the same scale and space width as recalcSize, so the layout matches the
            // measured size.
            float scale = m_fontSize / m_font.size;
            float spaceLen = Math.round(m_font.size * 0.5f * scale);

            float padSize = 2*2;
            if (m_autoSize == 3){//超出宽度时缩小
                float maxSize = m_transform.width - padSize;
                float shrinkScale = 1f;
                if (m_textWidth > maxSize) {
                    // Mode 3 scales glyphs down to fit the current width less padding. Example:
                    // width 104 and text width 200 give 100/200 = 0.5. Alignment offsets apply
                    // only in this mode; the others start at (2,2).
                    shrinkScale = maxSize / m_textWidth;
                    scale *= shrinkScale;
                    spaceLen *= shrinkScale;
                }

                // 根据计算出的缩放比例更新文本布局
                if (m_align == 1) { // 居中对齐
                    // For example, width 104 and text width 60 at shrink 1 give (104-4-60)/2+2 =
                    // 22.
                    xOffsetAdd = (m_transform.width - padSize - (m_textWidth * shrinkScale)) / 2f + 2f;
                }else if (m_align==2){//右对齐
                    xOffsetAdd = m_transform.width - padSize - (m_textWidth * shrinkScale) + 2f + 2f;
                }else{
                    xOffsetAdd = 2f;
                }
                if (m_verticalAlign == 1) { // 垂直居中对齐
                    yOffsetAdd = (m_transform.height - padSize - (m_textHeight * shrinkScale)) / 2f + 2f;
                }else if (m_verticalAlign == 2) { // 垂直底部对齐
                    yOffsetAdd = m_transform.height - padSize - (m_textHeight * shrinkScale) + 2f + 2f;
                }else{
                    yOffsetAdd = 2f;
                }
            }else{
                xOffsetAdd = 2f;
                yOffsetAdd = 2f;
            }
            x += xOffsetAdd;
            y += yOffsetAdd;

            int drawIndex=0;
            int curlineNum=0;
            for (int i = 0; i < m_length; i++) {
                GFontGlyph glyph = m_glyphs[i];
                // Every glyph is lowered by the difference between the line's height and its own,
                // so glyphs of different heights share a bottom edge.
                float lineHeight = m_lineHights.items[curlineNum];
                if (glyph.code=='\n'){
                    // The pen returns to the aligned start and moves down by the scaled line
                    // height plus the unscaled spacing.
                    x=xOffsetAdd;y+=lineHeight*scale+m_lineSpace;
                    ++curlineNum;
                }else {
                    if (glyph.code == ' ') {
                        // A space moves the pen but adds no quad.
                        x += spaceLen + m_letterSpace;
                    } else {
                        float x2 = x + glyph.offsetX * scale;
                        float y2 = y + (glyph.offsetY +lineHeight-glyph.lineHeight) *scale;
                        float x3 = x2 + glyph.width * scale;
                        float y3 = y2 + glyph.height * scale;

                        int idx = drawIndex * VERTEX_SIZE;

                        // 应用变换矩阵
                        // Top-left
                        m_vertices[idx + 0] = a * x2 + c * y2 + tx;
                        m_vertices[idx + 1] = b * x2 + d * y2 + ty;

                        // Top-right
                        m_vertices[idx + 5] = a * x3 + c * y2 + tx;
                        m_vertices[idx + 6] = b * x3 + d * y2 + ty;

                        // Bottom-right
                        m_vertices[idx + 10] = a * x3 + c * y3 + tx;
                        m_vertices[idx + 11] = b * x3 + d * y3 + ty;

                        // Bottom-left
                        m_vertices[idx + 15] = a * x2 + c * y3 + tx;
                        m_vertices[idx + 16] = b * x2 + d * y3 + ty;

                        // A change to this projection matrix alone does not rebuild the positions,
                        // because the early return checks only the world ID and the text flag.
                        util.spriteMulMatrix(m_vertices, drawIndex * VERTEX_SIZE, m_stage.m_renderer.m_projectionMatrix);

                        // The pen moves on from x2, which already includes offsetX, so each step
                        // is offsetX+advance, as in recalcSize.
                        x = x2 + (glyph.advance) * scale + m_letterSpace;
                        ++drawIndex;
                    }
                }
            }
        }
    }

    public void setFontSize(float size){
        // Changing the size measures again and flags a new layout, but keeps the glyph list.
        if (m_fontSize!=size){
            m_fontSize = size;
            m_isTextDirty = true;
            recalcSize();
        }
    }

    @Override
    public void onRender(GRenderer renderer)
    {
        // Empty or whitespace-only text draws nothing.
        if (m_drawLength>0 && m_texture!=null){
            renderer.setCurrentDraw(renderer.m_spriteDraw);
            renderer.m_spriteDraw.drawSprite(m_texture,m_shader,m_srcFunc,m_dstFunc, m_vertices, m_drawLength*VERTEX_SIZE);
        }
    }

    @Override
    public ShaderProgram setShaderId(String shaderId) {
        // The ids are compared by reference, so an equal string in a different object looks the
        // shader up again.
        if (m_shaderId==shaderId) return m_shader;
        m_shaderId = shaderId;
        m_shader = (shaderId==null?null:m_stage.m_renderer.getShaderById(shaderId));
        return m_shader;
    }

    @Override
    public ShaderProgram getShader() {
        return m_shader;
    }

    @Override
    protected void applyGrayedState() {
        if (m_grayed){
            // While grayed, the grayed shader replaces the chosen one. Ungraying restores it by
            // m_shaderId.
            m_shader = m_stage.m_renderer.m_grayedShader;
        }else {
            m_shader = (m_shaderId ==null?null:m_stage.m_renderer.getShaderById(m_shaderId));
        }
    }

    @Override
    public void setBlendMode(BlendMode blendMode) {
        m_srcFunc = blendMode.source;
        m_dstFunc = blendMode.dest;
    }


//#region 模板变量设置
    String m_rawText;
    /**
     * Created only when the attributes mark the field as a template, and setVar writes into it.
     */
    private ObjectMap<String,Object> m_vars;
    // 添加变量
    public GTextField setVar(String varName, Object value) {
        // Only stores the value. The text stays the same until flushVar.
        m_vars.put(varName, value);
        return this;
    }

    // 刷新变量
    public GTextField flushVar() {
        // Replaces each "{name}" in the raw text with value.toString(). For example, "HP {hp}"
        // with hp=5 becomes "HP 5". Placeholders without a variable stay as they are, and null
        // values cannot be formatted.
        String formattedText = m_rawText;
        // 遍历替换所有变量
        for (ObjectMap.Entry<String,Object> entry:m_vars){
            formattedText = formattedText.replace("{" + entry.key + "}", entry.value.toString());
        }
        setText(formattedText);
        return this;
    }
//#endregion

//#region 多语言
    GStage.LanguageNodeInfo m_languageInfo;

    @Override
    public boolean handleLanguage(GStage.LanguageNodeInfo languageInfo,boolean isStageTrigger) {
        // Null info reuses the stored info. A stage trigger stores the new info and attaches the
        // listener. Gear callers pass false, so page-specific info is used once and not stored.
        if (languageInfo==null) languageInfo = m_languageInfo;
        else if (isStageTrigger){
            m_languageInfo = languageInfo;
            attachLanguageEvent();
        }
        if (languageInfo!=null){
            String langCode = m_stage.getLanguageCode();
            String text = languageInfo.texts.get(langCode);
            if (text!=null){
                // The language font is set before the text so that the text is measured with that
                // font.
                setFontUrl(m_stage.getLanguageFontName());
                m_rawText = text;
                m_text = null;//要插入一个null值,防止判断没更新
                if (m_isTemplateVar && m_vars!=null) flushVar();
                else setText(text);
                // Returns true only when a text exists for the current language code. False lets
                // the caller fall back to its own text.
                return true;
            }
        }
        return false;
    }
//#endregion
}
