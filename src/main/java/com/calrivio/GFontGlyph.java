/*
 * Holds one glyph's character code, layout metrics, channel and texture region, all filled in
 * field by field.
 */
package com.calrivio;

class GFontGlyph {
    public char code;
	public float width = 0;
	public float height = 0;
	public float offsetX = 0;
	public float offsetY = 0;
	public float advance = 0;
	public float lineHeight = 0;

    public int channel = 0;
	public TextureRect textureRect = null;

    GFontGlyph(){

    }
    /**
     * Only the code and the texture region are set here; the metrics stay zero until assigned.
     */
    GFontGlyph(char _code, TextureRect _textureRect){
        code = _code;
        textureRect = _textureRect;
    }
    @Override
    public String toString(){
        return "GFontGlyph: code="+(int)code
        +",width="+width+",height="+height+
        "offsetX="+offsetX+",offsetY="+offsetY+",advance="+advance+",lineHeight="+lineHeight;
    }
 }
