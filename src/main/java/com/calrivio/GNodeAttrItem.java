/*
 * A plain data record of public fields with no behaviour, filled while a package is read. Two
 * nested holders carry the optional size limits and the custom class name with its JSON.
 */
package com.calrivio;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

/**
 * One child of a package component: its attributes, as UIPackage reads them.
 */
public class GNodeAttrItem {
    public String id;
    public String name;
    public String className;
    public int groupId;
    public float x;
    public float y;
    public float rotation;
    /**
     * These defaults mean a child that leaves an attribute out is opaque, visible and drawn with
     * normal blending.
     */
    public float alpha = 1;
    public boolean visible = true;
    public boolean grayed;
    public boolean anchor;
    public Vector2 size;
    public Vector2 scale;
    public Vector2 skew;
    public Vector2 pivot;
    public SizeRange sizeRange;
    public BlendMode blendMode = BlendMode.Normal;
    public UIPackageItem pitem;
    public CustomData customData;
    /** GImageNodeAttr, GTextNodeAttr, GButtonNodeAttr, GLabelNodeAttr or GLoaderNodeAttr, by node type. */
    public Object extAttr;
    public RelationItemData[] relationList;
    public GearData[] gearList;

    public static class SizeRange {
        public float maxWidth;
        public float maxHeight;
    }

    public static class CustomData {
        public String className;
        public JsonValue jsonValue;
    }
}
