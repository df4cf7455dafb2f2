/*
 * Lists the outcomes of game actions, with Ok as the only success, and maps a few of them to short
 * tips for the player.
 */
package com.snail.merge.space;

public enum ResultCode
{
	Invalid, Ok, LackEmptyPark, GoldNotEnough, DiamondNotEnough,

	LackBattleCount, PlaneIsFighting, PlaneNeedDiff, TargetNotEmpty, PlaneNotUnlock,

	PlaneCannotBuyByGold, PlaneCannotBuyByDiamond, InvalidIndex, IsBestPlane, OutOfMaxBuyLevel,

	;

	/**
	 * True for every value except Ok, Invalid included.
	 */
	public boolean isFailed()
	{
		return isOk() == false;
	}

	public boolean isOk()
	{
		return this == Ok;
	}

	/**
	 * Five codes get fixed text and any other falls back to its enum name, e.g. IsBestPlane yields
	 * "IsBestPlane". A null argument makes the switch throw NullPointerException.
	 */
	public static String getTipsStr(ResultCode resultCode)
	{
		String result;
		switch (resultCode)
		{
		case LackEmptyPark:
			result = "Not Enough ParkingSlot";
			break;
		case GoldNotEnough:
			result = "Not Enough Gold";
			break;
		case DiamondNotEnough:
			result = "Not Enough Diamond";
			break;
		case LackBattleCount:
			result = "Not Enough BattleCount";
			break;
		case PlaneNotUnlock:
			result = "Not Plane Unlock";
			break;
		default:
			result = String.valueOf(resultCode);
			break;
		}
		return result;
	}
}
