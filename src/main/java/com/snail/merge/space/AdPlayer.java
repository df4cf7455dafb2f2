/*
 * Receives ad lifecycle events and show or hide requests keyed by position and point ids; AdInfo
 * carries only a name, and AdHelper.onAdInfos ignores such lists.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;

public interface AdPlayer {
    void onCardAdShow();

    void hideAt(int positionId, int pointId);

    void hideByTag(String tag);

    void destroy();

    void setAdInfos(Array<AdInfo> adInfos);

    void onCardAdFinish(String reason);

    void show(int positionId);

    void showAt(int positionId, int pointId);

    void onVideoAdFinish(int positionId, String result);

    class AdInfo {
        public String name;
    }
}
