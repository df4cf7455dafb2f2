package com.calrivio;

/**
 * One relation of a node to a target: the parent (-1) or a sibling (its child index).
 */
public class RelationItemData {
    public int targetId = -1;
    public RelationType[] types;
    /** One per type. */
    public boolean[] usePercent;

    /**
     * Which side of the node follows which side of the target. Width and Height keep the size
     * difference; the others keep the distance between the two sides.
     */
    public enum RelationType {
        Left_Left, Left_Center, Left_Right,
        Center_Center,
        Right_Left, Right_Center, Right_Right,
        Top_Top, Top_Middle, Top_Bottom,
        Middle_Middle,
        Bottom_Top, Bottom_Middle, Bottom_Bottom,
        Width, Height
    }
}
