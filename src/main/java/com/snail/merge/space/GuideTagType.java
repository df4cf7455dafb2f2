package com.snail.merge.space;

/**
 * 引导类型
 * 所有的引导在这里定义
 */
public enum GuideTagType {
    AddPlane,           // 添加飞机的引导
    CallNpc,            // 点击npc的引导
    DragPlaneFighting,  // 拖动飞机出战的引导
    OneFightingEnd,     // 第一次出战结束
    GoldRecycling,      // 金币回收引导
    UnlockGold,         // 解锁金币
    PauseGoldChip,      // 暂停金币碎片
    PlayGoldChip,       // 播放金币碎片
    GoldChipStart,      // 金币碎片开始
    AddSpeed,           // 加速引导
    OneEnd,             // 第一段引导结束
    OneMonsters,        // 单个怪物
    FiveMonsters,       // 五个怪物
    MergePlane,         // 合成飞机
    DragPlane,          // 拖动飞机
    UnlockOneKeyBtn,    // 解锁一键购买
    OneKeyBtn,           // 一键购买引导
    isPlaneUnlock //是否解锁飞机
}
