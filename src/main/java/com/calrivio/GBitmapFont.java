/*
 * Holds a bitmap font's glyphs by character code, together with its size, line height and main
 * texture. A newline glyph and a default glyph are built in, and setMainTexture points both at the
 * main texture. checkSpaceChar adds a space glyph when the font has none.
 */
package com.calrivio;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.IntMap;

public class GBitmapFont {
  public final String name;
  public float size = 0;
  public float xadvance = 0;
  public float lineHeight = 0;
  public boolean colorEnabled = false;
  public boolean scaleEnabled = false;
  public Texture mainTexture = null;
  public float scale=1;
  public final IntMap<GFontGlyph> glyphs = new IntMap<GFontGlyph>();
  public final GFontGlyph defaulGlyph = new GFontGlyph('\0',new TextureRect());

  public GBitmapFont(UIPackageItem item) {
    // The package id and the item id are joined with no separator between them.
    name = "ui://" + item.owner.m_id + item.id;

    glyphs.put('\n',new GFontGlyph('\n',new TextureRect()));
  }

  /**
   * Only the default and newline glyphs get the texture here. Other glyphs keep whatever their own
   * TextureRect holds.
   */
  void setMainTexture(Texture tex){
    if (mainTexture != tex) {
      mainTexture = tex;
      defaulGlyph.textureRect.texture = mainTexture;
      glyphs.get('\n').textureRect.texture = mainTexture;
    }
  }

  /**
   * Size must be set before this is called. For example, size 24 gives a space 12 wide, 24 high
   * and advancing 12; with size still 0 the space would take no width.
   */
  void checkSpaceChar() {
    GFontGlyph spaceGlyph =glyphs.get(' ');
    if (spaceGlyph == null) {

      GFontGlyph glyph = new GFontGlyph();
      glyph.code = ' ';
      glyph.width = size / 2;
      glyph.height = size;
      glyph.advance = glyph.width;
      glyphs.put(glyph.code, glyph);
    }
  }
}
