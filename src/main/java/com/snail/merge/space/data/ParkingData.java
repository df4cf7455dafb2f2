package com.snail.merge.space.data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * The 15 park slots of the saved game, open or not. Slot ids are the list indexes 0..14.
 */
public class ParkingData {
    public static final int PARK_COUNT = 15;

    public Array<ParkDataEntry> parkList = new Array<ParkDataEntry>();

    public ParkingData() {
        for (int i = 0; i < PARK_COUNT; i++) {
            parkList.add(new ParkDataEntry());
        }
    }

    /**
     * Null for an id outside the list.
     */
    public ParkDataEntry getParkDataEntry(int parkId) {
        if (parkId < 0 || parkId >= parkList.size) {
            return null;
        }
        return parkList.get(parkId);
    }

    /**
     * One slot: empty, a standing plane, or a plane sent to battle at battlePos.
     */
    public static class ParkDataEntry {
        static final int EMPTY = 0;
        static final int STAND = 1;
        static final int FIGHTING = 2;

        public int planeId;
        public int state = EMPTY;
        public Vector2 battlePos;
        public float hp;

        public boolean isEmpty() {
            return state == EMPTY;
        }

        public boolean isStand() {
            return state == STAND;
        }

        public boolean isFighting() {
            return state == FIGHTING;
        }

        public void setEmpty() {
            state = EMPTY;
            planeId = 0;
        }

        public void setAsStand() {
            state = STAND;
        }

        public void setAsFighting() {
            state = FIGHTING;
        }

        public void setHp(float hp) {
            this.hp = hp;
        }

        public void setBattlePos(Vector2 pos) {
            battlePos = new Vector2(pos);
        }
    }
}
