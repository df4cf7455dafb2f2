/*
 * Outcome codes for plane actions, with Ok as the only success value.
 */
package com.snail.merge.space;

public enum PlaneActionResult {
    Invalid,
    Ok,
    speedBuffInfo,              //观看视频获取超级加速
    videoLoadFailed,              //观看视频失败
    LackEmptyPark,
    GoldNotEnough,
    DiamondNotEnough,
    LackBattleCount,
    PlaneIsFighting,
    PlaneNeedDiff,
    TargetNotEmpty,
    PlaneNotUnlock,
    PlaneCannotBuyByGold,
    PlaneCannotBuyByDiamond,
    InvalidIndex,
    IsBestPlane,
    OutOfMaxBuyLevel,

    SpecialPlaneUnlocked;        // 玩家解锁了特殊飞机;

    /**
     * Every constant except Ok counts as a failure, including Invalid, speedBuffInfo and
     * SpecialPlaneUnlocked, so isFailure() is always the negation of isOk().
     */
    public boolean isFailure() {
        return this != PlaneActionResult.Ok;
    }

    public boolean isOk() {
        return this == PlaneActionResult.Ok;
    }
}
