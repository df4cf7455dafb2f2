package com.calrivio;

import com.calrivio.tween.EaseType;

/**
 * One gear of a package child: the value it takes on each page of a controller of its parent.
 */
public class GearData {
    public GearType type;
    /** Index into the parent's controllers. */
    public int controllerIndex;
    /** Page count of that controller. */
    public int pageCount;
    public int[] pageIdList;
    /** One value of the gear type's class per entry of pageIdList. */
    public Object[] valueList;
    /** Value on pages not listed, or null. */
    public Object defaultValue;
    /** null: pages switch without a tween. */
    public EaseData ease;

    public enum GearType {
        Display, XY, Size, Look, Text, Icon
    }

    public static class EaseData {
        public float duration;
        public float delay;
        public EaseType easeType;
    }

    public static class GearXY {
        public float x;
        public float y;
    }

    public static class GearSize {
        public float width;
        public float height;
        public float scaleX = 1;
        public float scaleY = 1;
    }

    public static class GearLook {
        public float alpha = 1;
        public float rotation;
        public boolean grayed;
        public boolean touchable = true;
    }

    public static class GearText {
        public String text;
    }

    public static class GearIcon {
        public String icon;
    }
}
