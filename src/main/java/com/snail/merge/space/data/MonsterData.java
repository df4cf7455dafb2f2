package com.snail.merge.space.data;

import com.calrivio.BigInt;

/**
 * The monsters of the current wave, saved so a wave resumes with its hp. The index is the stage's
 * monster row; a null entry is a free slot.
 */
public class MonsterData {
    public MonsterDataEntry[] monsterDataList = new MonsterDataEntry[5];

    public int getMonsterCount() {
        int count = 0;
        for (int i = 0; i < monsterDataList.length; i++) {
            if (monsterDataList[i] != null && monsterDataList[i].configId != -1) {
                count++;
            }
        }
        return count;
    }

    public static class MonsterDataEntry {
        public int configId = -1;
        public int monsterId;
        public BigInt hp;

        public void setMonsterId(int monsterId) {
            this.monsterId = monsterId;
        }

        public void setConfigId(int configId) {
            this.configId = configId;
        }

        public void setHp(BigInt hp) {
            this.hp = hp;
        }
    }
}
