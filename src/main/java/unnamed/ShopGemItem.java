/*
 * Builds one gem-shop entry from the "main/ShopGemItem" layout, fills its child views from a
 * payment meta record, and starts an in-app purchase when the buy button is clicked. The index
 * constructor looks up the child views, binds the buttons, then calls refresh, which writes price,
 * icon, counts and tip text, rotates the spin shape and updates the first-purchase bonus block.
 * While entered, the item listens for the diamond-purchase success event and re-checks the bonus
 * block; onRelease removes that listener. The tab-type constructor only loads the layout, writes a
 * Prefs value and binds buttons, leaving paymentMeta null and itemIndex at 0.
 */
package unnamed;

import com.calrivio.BaseScene;
import com.calrivio.Button;
import com.calrivio.Image;
import com.calrivio.Label;
import com.calrivio.Loader;
import com.calrivio.Logger;
import com.calrivio.Shape;
import com.snail.merge.space.GameContext;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.Player;

/**
 * Represents item UI in gem shop.
 */
public class ShopGemItem extends BaseScene {
    private Player player;
    private JsonMeta jsonMeta;
    private BaseScene item;
    private Button bannerButton;
    private Button buyButton;
    private Label priceLabel;
    private Image signBackground;
    private Label signInfo;
    private Label firstRushLabel;
    private Loader icon;
    private Shape gemSpin;
    private Label originalNumLabel;
    private Label diamondsNumLabel;
    private Label extraNumLabel;
    private Label tisLabel;
    private int itemIndex;
    private JsonMeta.PaymentMeta paymentMeta;

    /**
     * With paymentMeta left null, refreshFirstRush returns at once for items built this way.
     */
    ShopGemItem(String tabType) {
        GameContext context = (GameContext) game;
        player = context.player;
        jsonMeta = (JsonMeta) context.meta;

        // Every tab type loads the item layout; the tab page set below shows its banner.
        super.load("main/ShopGemItem");

        Prefs.put("tabLock", "banner");
        bindButtons();
    }

    /**
     * @param index         index in gem list
     * @param paymentMeta   product meta data
     */
    ShopGemItem(int index, JsonMeta.PaymentMeta paymentMeta) {
        // The layout must load before any getChild lookup below, and all fields must be set before
        // refresh runs, since refresh reads paymentMeta and every label field.
        super.load("main/ShopGemItem");
        itemIndex = index;
        this.paymentMeta = paymentMeta;

        GameContext context = (GameContext) game;
        player = context.player;
        jsonMeta = (JsonMeta) context.meta;

        item = super.getChild("m_item");
        buyButton = (Button) item.getChild("m_GemBuy");
        priceLabel = (Label) buyButton.getChild("m_buyText");
        signBackground = (Image) item.getChild("m_sigBg");
        signInfo = (Label) item.getChild("m_SigInfo");
        firstRushLabel = (Label) item.getChild("m_firstRushNUm");
        icon = (Loader) item.getChild("m_icon");
        gemSpin = (Shape) item.getChild("m_gemHr");
        originalNumLabel = (Label) item.getChild("m_originalNUm");
        diamondsNumLabel = (Label) item.getChild("m_diamondsNUm");
        extraNumLabel = (Label) item.getChild("m_extraNUm");
        tisLabel = (Label) item.getChild("m_Tis");

        bindButtons();
        refresh();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Registering with this as owner lets onRelease's unregister(this) drop the handler, so a
        // released item stops reacting to purchases.
        player.events.register(GameEvent.payment_buyDiamond_success, this, o -> refreshFirstRush());
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        player.events.unregister(this);
    }

    private void bindButtons() {
        // buy button
        buyButton = (Button) getChild("m_item").getChild("m_GemBuy");
        // The payment is looked up from player.config.payments by itemIndex at click time rather
        // than taken from the paymentMeta field, and "inapp" is passed as the purchase type.
        buyButton.setOnClickListener(btn -> {
            JsonMeta.PaymentMeta payment = player.config.payments.get(itemIndex);
            GameContext context = (GameContext) game;
            context.engine.purchase(payment.productID, "inapp");

            Logger.log("点击购买钻石按钮", itemIndex, "productID=" + payment.productID);
        });

        // banner button
        bannerButton = (Button) getChild("m_btnBanner");
        bannerButton.setOnClickListener(btn -> {
            Logger.log("点击打开广告");
        });
    }

    void refreshFirstRush() {
        if (paymentMeta == null) return;
        // The bonus block shows only when firstRushNUm is positive and the player has not
        // purchased this index; for example, firstRushNUm 50 and not purchased gives the text
        // "+50", while 0 or an earlier purchase hides all three views.
        if (!(paymentMeta.firstRushNUm > 0 && !player.isPurchased(itemIndex))) {
            signBackground.setVisible(false);
            signInfo.setVisible(false);
            firstRushLabel.setVisible(false);
        } else {
            signBackground.setVisible(true);
            signInfo.setVisible(true);
            firstRushLabel.setVisible(true);
            firstRushLabel.setText("+" + paymentMeta.firstRushNUm);
        }
    }

    public void refresh() {
        priceLabel.setText("$ " + paymentMeta.price);
        icon.setUrl("common/gem/" + paymentMeta.icon);
        // Concatenating with "" turns the numeric field into label text.
        originalNumLabel.setText("" + paymentMeta.originalNUm);
        diamondsNumLabel.setText("" + paymentMeta.diamondsNUm);
        extraNumLabel.setText("+" + paymentMeta.extraNUm);
        // A null or empty tip string hides the tip label instead of showing blank text.
        if (paymentMeta.Tis == null || "".equals(paymentMeta.Tis)) {
            tisLabel.setVisible(false);
        } else {
            tisLabel.setText("" + paymentMeta.Tis);
            tisLabel.setVisible(true);
        }
        rotateGemSpin();
        refreshFirstRush();
    }

    void rotateGemSpin() {
        // angle from the original number label's x and y, less 8 degrees
        float x = originalNumLabel.getX();
        float y = originalNumLabel.getY();
        // atan2 measures the point's angle from the parent origin; for example, x=10 and y=10 give
        // 45 degrees, so the shape is set to 37.
        double degrees = Math.toDegrees(Math.atan2(y, x));
        gemSpin.setRotation((float) degrees - 8.0F);
    }

}
