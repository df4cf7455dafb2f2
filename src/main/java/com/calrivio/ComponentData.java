package com.calrivio;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A package component: its size and pivot, children, relations, transitions, controllers and mask.
 */
public class ComponentData {
    public float width;
    public float height;
    public float maxWidth;
    public float maxHeight;
    public float pivotX;
    public float pivotY;
    public boolean anchor;
    public GNodeAttrItem[] children;
    public RelationItemData[] relationList;
    public TransitionData[] transitionList;
    public ControllerData[] controllerList;
    /** Index of the mask child, -1 for none. */
    public int maskId = -1;
    public boolean reversedMask;
    public JsonValue customJson;
    /** ButtonData for buttons, else null. */
    public Object extData;

    public static class ButtonData {
        /** 2 scales the button while pressed. */
        public int downEffect;
        public float downEffectValue;
        /** Sound item url or path, or null. */
        public String sound;
        /** 0 common (back to "up" on release), 1 check, 2 radio on the parent controller. */
        public int mode;
    }
}
