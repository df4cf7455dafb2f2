package com.snail.merge.space;

/**
 * Keys for EventDispatcher. dispatch queues an event and the next flush delivers it, at most once
 * per flush, in first-queued order, with the first args queued. Removing or reordering values
 * changes the order of enum iteration only, since events are keyed by value.
 */
public enum GameEvent {
    player_add_level,//玩家等级发生了变化
    player_cut_level,//玩家等级发生了变化
    player_level_changed,
    player_exp_changed,
    gold_secondIncome_changed,
    player_leftStageTotalHp_changed,//地面总血量发生了变化
    player_gold_changed,//金币发生了变化
    player_diamond_changed,//钻石数发生了变化
    player_speedSystem_changed,//游戏速度发生了变化
    player_obtain_speedBuff,//获取了新奖励buff
    player_limitCount_changed,
    player_parkCount_changed,//停机坪发生了变化
    player_onSecondTick,//每秒调用
    parkLayer_addPlaneToPark,
    parkLayer_planeCount_changed,//停机坪内飞机数发生了变化
    setting_musicSwitch_changed,//音乐开关发生了变化
    monster_count_changed,//当前怪物数量发生了变化
    close_levelUp_dialog,//关闭升级对话框事件
    close_speed_dialog,//关闭加速度对话框事件
    close_unlockPlane_dialog,//关闭解锁飞机对话框事件
    speedBuff_duration_update,
    new_day_coming,//新的一天到来
    guide_parkLayer_changed,//停机坪发生了变化
    guide_Show_end,//引导完成
    guide_dragePlaneFighting_end,
    guide_OneFightingEnd_end,
    guide_goldChip_start,
    guide_goldRecycling_end,
    guide_buyPlane_end,
    guide_oneKeyBtn_changed,
    guide_isOneKeyBtn_end,
    guide_oneKeyBtn_end,
    guide_mergePlane_end,
    guide_speed_start,
    guide_ad_cd,
    guide_ad_unlockNewPlane,
    VideoReward,//观看视频奖励
    VideoSkip,
    VideoReward_Limit,
    VideoReward_Plane,
    adsCd_changed_freePlane,//免费飞机广告cd发生改变
    monster_kill_changed,
    payment_buyDiamond_success,//充值成功
    unlock_new_plane,//解锁了新飞机
    offline_Reward_valid,
    buffBox_changed,      //bosBuff箱子数量改变
    enterBossBattle,      // 进入boss战了
    SpeciaPlane_time_changed,          //特殊飞机时间发生变化
    SpeciaPlane_currentCount_changed   //特殊飞机当前数量发生变化
}
