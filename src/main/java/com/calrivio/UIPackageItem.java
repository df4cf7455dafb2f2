package com.calrivio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * One item of a UI package: an image, font, sound, music or component.
 */
public class UIPackageItem {
    public UIPackage owner;
    public String id;
    /** "ui://" + package id + item id. */
    public String url;
    /** "package name/folder/item name", e.g. "main/GameScene". */
    public String path;
    /** Class that builds the item: "Sprite", "Scale9Sprite", "GNode", "GButton", a registered name, ... Never null. */
    public String className;
    public float width;
    public float height;
    public ComponentData componentData;
    public TextureRect textureRect;
    public GBitmapFont font;
    public Sound sound;
    public Music music;

    // Read by UIPackage.bindItem on the first getItem or create, once the files are loaded.
    /** "image", "font", "sound", "music" or "component". */
    String type;
    /** An image's texture, a font's page texture, a sound's or a music's file. */
    String file;
    /** An image's x, y, width, height in its texture; null for the whole texture. */
    int[] rect;
    /** A scale-9 image's grid (x, y, width, height inside the image), else null. */
    int[] scale9Grid;
    /** A font's glyphs from its .fnt, 8 ints each: id, x, y, width, height, xoffset, yoffset, xadvance. */
    int[] fontChars;
    float fontSize;
    float fontLineHeight;
    boolean fontColorEnabled;
    boolean bound;
}
