package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;

/**
 * 游戏和原生接口
 */
public interface GameHelperInterface {

    //析構
    void destroy();

    /**
     * Entry carried in the list passed to onPurchaseQueryFinish. It holds only the product id.
     */
    class PurchaseState{
        public String productId;
    }

    void onPurchaseSuccess(String productId);
    void onPurchaseQueryFinish(Array<PurchaseState> states);

    /**
     * ab数据获取成功
     * @param ab
     */
    void onABDataUpdate(int ab);

    /**
     * 卡片广告显示
     */
    void onCardAdShow();
    /**
     * 卡片广告关闭
     * @param reason 关闭原因, 例如 destroy
     */
    void onCardAdFinish(String reason);


    /**
     * 激励广告展示回调
     * @param type adBtn类型
     * @param adType 广告类型
     */
    void onVideoAdShow(int type, int adType);
    /**
     * 激励广告关闭回调
     * @param type adBtn类型
     * @param result 广告结果
     */
    void onVideoAdFinish(int type, String result);
    /**
     * 激励广告点击回调
     * @param type adBtn类型
     * @param adType 广告类型
     */
    void onVideoAdClick(int type, int adType);
}
