package com.calrivio;

public class GTextNodeAttr {
    public boolean isTemplateVar;
    public boolean singleLine;
    /** Font item url or path; null is the stage's default font. */
    public String font;
    public float size;
    public float lineSpacing;
    public int letterSpacing;
    /** 0 none, 1 both, 2 height, 3 shrink. */
    public int autoSize;
    public String text;
    /** 0 left, 1 center, 2 right. */
    public byte align;
    /** 0 top, 1 middle, 2 bottom. */
    public byte verticalAlign;
    public int color;
}
