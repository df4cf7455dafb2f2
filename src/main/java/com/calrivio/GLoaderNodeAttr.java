/*
 * Holds the optional loader settings a package child carries, defaulting to left, top alignment
 * and no fill.
 */
package com.calrivio;

public class GLoaderNodeAttr {
    public String iconUrl;
    public AlignType align = AlignType.Left;
    public VertAlignType vAlign = VertAlignType.Top;
    public FillType fill = FillType.None;
    public boolean autoSize;
    public boolean shrinkOnly;
}
