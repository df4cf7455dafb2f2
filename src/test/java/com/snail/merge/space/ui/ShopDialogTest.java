/*
 * Drives the plane shop inside the running game. The class starts once at level 5. Before each
 * test planes 1-3 are unlocked and the free-upgrade cooldown is set, and after each test the shop
 * is closed if it is still open. Tests open the shop from the bottom bar, find a plane's row by
 * its m_index text, tap a button, and compare gold, diamonds and owned counts with values read
 * before the tap. The last test reads EventDispatcher's listeners field by reflection to check
 * that closing the shop leaves no node with a null m_stage still registered as a listener.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.ui.DialogSteps.child;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.isOpen;
import static com.snail.merge.space.ui.DialogSteps.pause;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.BigInt;
import com.calrivio.GListView;
import com.calrivio.GNode;
import com.calrivio.GTextField;
import com.snail.merge.space.EventDispatcher;
import com.snail.merge.space.GameHelperInterface;
import com.snail.merge.space.TagHelper.VideoPointType;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The plane shop (J15, J16, J30-J33): buying by gold and diamonds, the free-plane video, plane info, gem rows. */
public class ShopDialogTest {

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
        // All tests run with the player already at level 5.
        DialogSteps.reachLevel(5);
    }

    /** Planes 1-3 unlocked: plane 1 sells for gold, planes 2 and 3 for diamonds only (plane 3 also as the free-plane video). */
    @Before
    public void unlockThreePlanes() {
        run(() -> {
            // Reset before every test, because the last test raises it to 15 and the shared player
            // would otherwise keep that value.
            player().m_gameData.maxUnlockPlaneId = 3;
            // the free-upgrade offer was declined lately, so a gold purchase buys at once
            player().m_gameData.adData.cds[VideoPointType.FreeUpgradePlaneVideo.ordinal()] = 120;
        });
    }

    @After
    public void closeShop() {
        // Some tests leave the shop open, for example after a refused purchase, while others
        // replace it with another dialog. Closing it only when it is open lets the next test open
        // it fresh.
        if (isOpen(ShopDialog.class)) {
            tap(child("ShopDialog", "m_close"));
            gone(ShopDialog.class);
        }
    }

    @Test
    public void buyingByGoldPaysTheGrownPriceAndParksThePlane() {
        run(() -> {
            player().m_gameData.gold = new BigInt(100000);
            // The purchase counts are added directly instead of buying, so gold stays exactly at
            // 100000 for the balance check below.
            player().addPlaneBuyCount(1);
            player().addPlaneBuyCount(1);
        });
        // bought twice before, so the price has grown past the table's 100
        BigInt price = call(() -> player().m_planeManager.getGoldPrice(1));
        // The test only requires the price to be above 100. The exact amount is read from
        // getGoldPrice, so the test does not depend on the growth formula.
        assertTrue(price.largeThan(100));
        int owned = own(1);
        GNode row = row(openShop(), 1);

        tap(call(() -> row.getChild("m_buyPlane")));

        // The expected gold is 100000 minus the price read before the tap, for example 99850 if
        // that price were 150.
        assertEquals(new BigInt(100000).sub(price).toString(), call(() -> player().m_gameData.gold.toString()));
        assertEquals(owned + 1, own(1));
        // The shop's gold label must show the new balance in toUnit form.
        assertEquals(call(() -> player().m_gameData.gold.toUnit()), text("ShopDialog", "m_ShopGoldText"));
        // the row now asks the next, higher price
        assertEquals(call(() -> player().m_planeManager.getGoldPrice(1).toUnit()),
                call(() -> ((GTextField) row.getChild("m_buyPlane", "m_priceText")).getText()));
    }

    @Test
    public void buyingOffersAFreeUpgradeWhileItsVideoIsReady() {
        run(() -> {
            player().m_gameData.gold = new BigInt(100000);
            // Both the video cooldown and popSplitTime are set to 0 so the free-upgrade offer
            // shows. The purchase is then held, leaving gold and the owned count unchanged.
            player().m_gameData.adData.cds[VideoPointType.FreeUpgradePlaneVideo.ordinal()] = 0;
            player().m_gameData.adData.popSplitTime = 0;
        });
        int owned = own(1);

        tap(buyButton(openShop(), 1));

        FreeUpgradePlaneDialog offer = dialog(FreeUpgradePlaneDialog.class);
        assertEquals("100000", call(() -> player().m_gameData.gold.toString()));
        assertEquals(owned, own(1));
        tap(call(() -> offer.getChild("closeBtn")));
        gone(FreeUpgradePlaneDialog.class);
        // declined: the offer rests for its cooldown
        assertTrue(call(() -> player().m_gameData.adData.cds[VideoPointType.FreeUpgradePlaneVideo.ordinal()]) > 0);
    }

    @Test
    public void buyingWithTooLittleGoldOffersFreeGold() {
        run(() -> {
            player().m_gameData.gold = new BigInt(10);
            player().m_gameData.adData.popSplitTime = 0;
            // With only 10 gold the purchase cannot be paid. popSplitTime 0 and the reset
            // free-gold time let the free-gold offer appear instead.
            player().m_adDataManager.resetFreeGoldTime();
        });
        int owned = own(1);

        tap(buyButton(openShop(), 1));

        FreeGoldDialog offer = dialog(FreeGoldDialog.class);
        assertEquals("10", call(() -> player().m_gameData.gold.toString()));
        assertEquals(owned, own(1));
        tap(call(() -> offer.getChild("closeBtn")));
        gone(FreeGoldDialog.class);
    }

    @Test
    public void buyingByDiamondsPaysThePlanesDiamondPrice() {
        // 50 diamonds minus plane 2's price of 10 leaves 40, which the shop's diamond label must
        // also show.
        run(() -> player().m_gameData.diamond = 50);
        int owned = own(2);

        tap(buyButton(openShop(), 2));

        assertEquals(40, (int) call(() -> player().m_gameData.diamond));
        assertEquals(owned + 1, own(2));
        assertEquals("40", text("ShopDialog", "m_ShopDiamondText"));
    }

    @Test
    public void buyingByDiamondsIsRefusedWithoutDiamonds() {
        // With no diamonds the tap must change nothing, and the shop must stay open.
        run(() -> player().m_gameData.diamond = 0);
        int owned = own(2);

        tap(buyButton(openShop(), 2));

        assertEquals(0, (int) call(() -> player().m_gameData.diamond));
        assertEquals(owned, own(2));
        assertTrue(isOpen(ShopDialog.class));
    }

    @Test
    public void freePlaneVideoGrantsThePlane() {
        // daily free planes left, and the cooldown the game starts with (shop still closed) over
        run(() -> {
            player().m_adDataManager.resetFreePlaneTime();
            player().m_gameData.adData.cds[VideoPointType.FreePlaneVideo.ordinal()] = 0;
        });
        int owned = own(3);
        GNode row = row(openShop(), 3);
        GNode freeBtn = call(() -> row.getChild("m_freePlaneBtn"));
        // The free-plane button must be visible before it is tapped, which shows the offer is
        // available.
        assertTrue(call(() -> freeBtn.m_visible));

        tap(freeBtn);

        RewardDialog reward = dialog(RewardDialog.class);
        // The reward dialog replaces the shop, and its rewardDialog controller must be on the
        // plane page.
        assertFalse(isOpen(ShopDialog.class));
        assertEquals(owned + 1, own(3));
        assertEquals("plane", call(() -> reward.m_fui.m_controllers.get("rewardDialog").getPageName()));
        tap(call(() -> reward.getChild("closeBtn")));
        gone(RewardDialog.class);
    }

    @Test
    public void planeInfoShowsThePlaneAndCloses() {
        GNode row = row(openShop(), 1);
        tap(call(() -> row.getChild("m_planeInfo")));

        ShopPlaneDialog info = dialog(ShopPlaneDialog.class);
        assertEquals("Scout", call(() -> ((GTextField) info.getChild("m_name")).getText()));
        // Plane 1's info page must show the name Scout, the number 1 and the plane_1 icon.
        assertEquals("1", call(() -> ((GTextField) info.getChild("m_Num")).getText()));
        assertEquals("main/img/plane/plane_1", call(() -> info.getChild("m_plane").getIconUrl()));
        tap(call(() -> info.getChild("m_close")));
        gone(ShopPlaneDialog.class);
    }

    @Test
    public void gemPurchaseStaysUnpaidUntilTheStorePays() {
        run(() -> player().m_gameData.diamond = 5);
        // The add button next to the diamond count opens the shop directly on its gem page.
        tap(child("m_boxBottom", "m_disbox", "m_addDiamondBox"));
        ShopDialog shop = dialog(ShopDialog.class);
        assertEquals("gem", call(() -> shop.m_fui.m_controllers.get("shop").getPageName()));
        // Searches the gem rows for the button priced "$ 0.99" and scrolls to it so the tap lands
        // on screen. The search fails with an AssertionError if there is no such row.
        GNode buy = call(() -> {
            GListView gems = shop.getChild("m_ShopGenList");
            for (int i = 0; i < gems.getItemCount(); i++) {
                GNode button = gems.getItem(i).getChild("m_item", "m_GemBuy");
                if (((GTextField) button.getChild("m_buyText")).getText().equals("$ 0.99")) {
                    gems.jumpToIndex(i);
                    return button;
                }
            }
            throw new AssertionError("no $ 0.99 row");
        });

        tap(buy);
        // Half a second with no payment reported must change nothing: diamonds stay at 5 and the
        // shop stays open.
        pause(0.5f);
        assertEquals(5, (int) call(() -> player().m_gameData.diamond));
        assertTrue(isOpen(ShopDialog.class));

        // the store reports the purchase paid: diamonds + first-purchase bonus, the shop gives way to the reward
        run(() -> ((GameHelperInterface) DialogSteps.s_stage.m_gameHelper).onPurchaseSuccess("gem_1"));
        RewardDialog reward = dialog(RewardDialog.class);
        // Starting from 5, gem_1 adds 60 and the first-purchase bonus adds another 60, for 125 in
        // total. The reward dialog shows the two grants together as +120.
        assertEquals(5 + 60 + 60, (int) call(() -> player().m_gameData.diamond));
        assertFalse(isOpen(ShopDialog.class));
        assertEquals("+120", call(() -> ((GTextField) reward.getChild("m_countText")).getText()));
        tap(call(() -> reward.getChild("closeBtn")));
        gone(RewardDialog.class);
    }

    @Test
    public void shopOpensWithEveryPlaneUnlockedAndLeavesNoRowListening() throws Exception {
        // all 15 planes unlocked, each one sold for gold or diamonds
        run(() -> player().m_gameData.maxUnlockPlaneId = 15);
        ShopDialog shop = openShop();
        assertEquals(15, (int) call(() -> ((GListView) shop.getChild("m_ShopPlaneList")).getItemCount()));
        tap(child("ShopDialog", "m_close"));
        gone(ShopDialog.class);

        // no disposed row is left listening to the player's events
        Field field = EventDispatcher.class.getDeclaredField("listeners");
        // setAccessible lets the test read the field whatever access it is declared with.
        field.setAccessible(true);
        // Each value of the map is itself a map whose keys are listener owners. Any GNode owner
        // whose m_stage is null fails the check, with the owner's class name as the failure
        // message.
        ObjectMap<?, ObjectMap<?, ?>> listeners = call(() -> (ObjectMap) field.get(player().m_eventDispatcher));
        for (ObjectMap<?, ?> owners : listeners.values())
            for (Object owner : owners.keys())
                assertFalse(owner.getClass().getSimpleName(), owner instanceof GNode && ((GNode) owner).m_stage == null);
    }

    /** Opens the shop from its bottom button. */
    private static ShopDialog openShop() {
        tap(child("m_boxBottom", "m_shopBtn"));
        return dialog(ShopDialog.class);
    }

    /** The row of that plane, scrolled to the top of the list. */
    private static GNode row(ShopDialog shop, int planeId) {
        // Scans the list items for one whose m_index text equals the plane id, then jumps the list
        // to it so taps reach it on screen. It throws an AssertionError if no row matches.
        return call(() -> {
            GListView list = shop.getChild("m_ShopPlaneList");
            for (int i = 0; i < list.getItemCount(); i++) {
                GNode item = list.getItem(i);
                if (((GTextField) item.getChild("m_index")).getText().equals("" + planeId)) {
                    list.jumpToIndex(i);
                    return item;
                }
            }
            throw new AssertionError("no row for plane " + planeId);
        });
    }

    private static GNode buyButton(ShopDialog shop, int planeId) {
        GNode row = row(shop, planeId);
        return call(() -> row.getChild("m_buyPlane"));
    }

    private static int own(int planeId) {
        // The owned count comes from the parking manager, so a purchase counts once its plane is
        // parked.
        return call(() -> player().m_parkingManager.getOwnPlaneCount(planeId));
    }

    private static String text(String... path) {
        // The path starts at the stage, as child() resolves it, for example ShopDialog and then
        // m_ShopGoldText.
        return call(() -> ((GTextField) child(path)).getText());
    }
}
