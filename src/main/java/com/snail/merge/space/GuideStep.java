/*
 * Lists the guide steps as constants without fields or methods, so each is known only by its name
 * and declaration order.
 */
package com.snail.merge.space;

public enum GuideStep {
         AddPlane,
         CallNpc,
         DragPlaneFighting,
         OneFightingEnd,
         GoldRecycling,
         UnlockGold,
         PauseGoldChip,
         PlayGoldChip,
         GoldChipStart,
         AddSpeed,
         OneEnd,
         OneMonsters,
         FiveMonsters,
         MergePlane,
         DragPlane,
         UnlockOneKeyBtn,
         OneKeyBtn,
    isPlaneUnlock;

}
