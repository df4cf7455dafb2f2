/*
 * Applies a change in a source's height to this side's own height, one to one or scaled in percent
 * mode, and stops at a positive maxHeight.
 */
package com.calrivio;

class HeightHeightSide extends SideItem {
	@Override
	public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {

		float deltaHeight = curAttr.height - oldAttr.height;

		// 百分比模式下按源尺寸换算变化量
		if (usePercent) {
			// For example, a source of 200 whose old height 100 grows to 150 gives 200 * 50 / 100
			// = 100.
			deltaHeight = srcAttr.height * deltaHeight / oldAttr.height;
		}

		// A maxHeight of 0 or less means no limit.
		if (selfAttr.maxHeight > 0 && selfAttr.height + deltaHeight > selfAttr.maxHeight) {
			deltaHeight = selfAttr.maxHeight - selfAttr.height;
			selfAttr.height = selfAttr.maxHeight;
		} else {
			selfAttr.height += deltaHeight;
		}
	}
}
