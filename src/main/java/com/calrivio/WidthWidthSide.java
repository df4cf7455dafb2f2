package com.calrivio;

/**
 * The owner's width keeps its difference to the target's width; in percent mode it keeps its
 * ratio. A positive maxWidth caps the growth.
 */
class WidthWidthSide extends SideItem {
    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        float deltaWidth = curAttr.width - oldAttr.width;
        if (usePercent) {
            // Source width 200, target 100 -> 150: the delta of 50 becomes 100.
            deltaWidth = srcAttr.width * deltaWidth / oldAttr.width;
        }
        if (selfAttr.maxWidth > 0 && selfAttr.width + deltaWidth > selfAttr.maxWidth) {
            selfAttr.width = selfAttr.maxWidth;
        } else {
            selfAttr.width += deltaWidth;
        }
    }
}
