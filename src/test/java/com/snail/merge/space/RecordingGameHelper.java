/*
 * Records each callback it receives as one text line in the calls list, in the order the calls
 * arrive, so a test can compare the whole list with the sequence it expects. Each line is the
 * method name followed by its arguments, separated by spaces; purchase-query results become a
 * bracketed list of product ids. It records calls and does nothing else.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the game helper's place on the bridge (as MainStage's GameHelper does) and records each
 * call it gets, in order.
 */
class RecordingGameHelper implements GameHelperInterface {
    /**
     * Package-visible so tests can read it directly; it is never cleared here, so it keeps growing
     * for as long as this helper is in use.
     */
    final List<String> calls = new ArrayList<String>();

    @Override
    public void destroy() {
        calls.add("destroy");
    }

    @Override
    public void onPurchaseSuccess(String productId) {
        calls.add("onPurchaseSuccess " + productId);
    }

    @Override
    public void onPurchaseQueryFinish(Array<PurchaseState> states) {
        StringBuilder ids = new StringBuilder();
        // States are read in array order; for product ids "a" and "b" the line becomes
        // "onPurchaseQueryFinish [a,b]", and an empty array gives "onPurchaseQueryFinish []".
        for (PurchaseState state : states) {
            // A comma goes before every id except the first, so the list has no leading or
            // trailing separator.
            ids.append(ids.length() == 0 ? "" : ",").append(state.productId);
        }
        calls.add("onPurchaseQueryFinish [" + ids + "]");
    }

    @Override
    public void onABDataUpdate(int ab) {
        calls.add("onABDataUpdate " + ab);
    }

    @Override
    public void onCardAdShow() {
        calls.add("onCardAdShow");
    }

    @Override
    public void onCardAdFinish(String reason) {
        calls.add("onCardAdFinish " + reason);
    }

    @Override
    public void onVideoAdShow(int type, int adType) {
        calls.add("onVideoAdShow " + type + " " + adType);
    }

    @Override
    public void onVideoAdFinish(int type, String result) {
        calls.add("onVideoAdFinish " + type + " " + result);
    }

    @Override
    public void onVideoAdClick(int type, int adType) {
        calls.add("onVideoAdClick " + type + " " + adType);
    }
}
