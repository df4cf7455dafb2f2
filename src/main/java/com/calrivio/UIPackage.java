package com.calrivio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A UI package read from a JSON .fui file (format: docs/fui-format.md). Items are found by their
 * path inside the package ("img/gold") or by id. Images, fonts, sounds and music get their
 * textures and audio from the asset manager on first use (bindItem), because the package is read
 * before its relatedAsset files are loaded.
 */
public class UIPackage {
    public String m_id;
    public String m_name;
    public RelatedAsset relatedAsset = new RelatedAsset();
    final Array<UIPackageItem> m_items = new Array<>(UIPackageItem.class);

    private final ObjectMap<String, UIPackageItem> m_itemsById = new ObjectMap<>();
    private final ObjectMap<String, UIPackageItem> m_itemsByPath = new ObjectMap<>();
    final Fairygui m_fairygui;

    /** Files GStage.loadSceneAsset queues before the package is used. */
    public static class RelatedAsset {
        public Array<String> textures = new Array<>(String.class);
        public Array<String> sounds = new Array<>(String.class);
        public Array<String> musics = new Array<>(String.class);
    }

    UIPackage(Fairygui fairygui) {
        m_fairygui = fairygui;
    }

    void addItem(UIPackageItem item, String pathInPackage) {
        m_items.add(item);
        m_itemsById.put(item.id, item);
        m_itemsByPath.put(pathInPackage, item);
    }

    /** Path inside the package, e.g. "img/gold"; null if unknown. */
    public UIPackageItem getItemByPath(String path) {
        return m_itemsByPath.get(path);
    }

    public UIPackageItem getItemById(String id) {
        return m_itemsById.get(id);
    }

    /**
     * Gives an image its TextureRect, a font its GBitmapFont, a sound or music its audio, from the
     * loaded files. An item whose file is not loaded yet fails here and is bound on a later call.
     */
    void bindItem(UIPackageItem item) {
        GAssetManager assets = m_fairygui.m_stage.m_assetManager;
        switch (item.type) {
            case "image": {
                Texture texture = assets.get(item.file, Texture.class);
                int[] r = item.rect != null ? item.rect : new int[]{0, 0, texture.getWidth(), texture.getHeight()};
                item.textureRect = new TextureRect(texture, r[0], r[1], r[2], r[3], false);
                item.width = r[2];
                item.height = r[3];
            } break;
            case "font": {
                Texture texture = assets.get(item.file, Texture.class);
                GBitmapFont font = new GBitmapFont(item);
                font.size = item.fontSize;
                font.lineHeight = item.fontLineHeight;
                font.colorEnabled = item.fontColorEnabled;
                int[] c = item.fontChars;
                for (int i = 0; i < c.length; i += 8) {
                    if (c[i] == '\n') {
                        continue;
                    }
                    GFontGlyph glyph = new GFontGlyph((char) c[i], new TextureRect(texture, c[i + 1], c[i + 2], c[i + 3], c[i + 4], false));
                    glyph.width = c[i + 3];
                    glyph.height = c[i + 4];
                    glyph.offsetX = c[i + 5];
                    glyph.offsetY = c[i + 6];
                    // GTextField moves the pen by offsetX + advance.
                    glyph.advance = c[i + 7] - c[i + 5];
                    glyph.lineHeight = item.fontLineHeight;
                    font.glyphs.put(c[i], glyph);
                }
                font.setMainTexture(texture);
                font.checkSpaceChar();
                item.font = font;
            } break;
            case "sound":
                item.sound = assets.get(item.file, Sound.class);
                break;
            case "music":
                item.music = assets.get(item.file, Music.class);
                break;
            default:
                break;
        }
        item.bound = true;
    }
}
