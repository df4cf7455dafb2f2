package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.JsonReader;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Reads src/test/resources/res/pkgtest/pkg.fui and builds its components on the GL thread.
 */
public class UIPackageTest {

    /** A stage with the test package added and its files loaded. */
    private static GStage newStage() {
        GStage stage = new GStage();
        // The default font path is set before loadLanguageConfig and before the Fairygui is made,
        // so everything built later sees it.
        stage.m_defaultFont = "pkgtest/fonts/default";
        stage.loadLanguageConfig();
        stage.m_assetManager = new GAssetManager();
        stage.m_fairygui = new Fairygui(stage);
        // addPackage gives back the package whose relatedAsset.textures names the texture files it
        // needs. Each one is queued here, and finishLoading then waits for all of them before any
        // sprite is built.
        UIPackage pkg = stage.m_fairygui.addPackage("res/pkgtest/pkg.fui");
        for (String texture : pkg.relatedAsset.textures) {
            stage.m_assetManager.loadTexture(texture);
        }
        stage.m_assetManager.finishLoading();
        return stage;
    }

    @Test
    public void itemsByPathAndUrl() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            Fairygui fui = stage.m_fairygui;
            // newStage has already added this path. The second call must still give back the
            // package with id "pkgtst01" and its two textures.
            UIPackage pkg = fui.addPackage("res/pkgtest/pkg.fui");
            assertEquals("pkgtst01", pkg.m_id);
            assertEquals(2, pkg.relatedAsset.textures.size);

            UIPackageItem gold = fui.getItem("pkgtest/img/gold");
            assertNotNull(gold);
            assertSame(gold, fui.getItem("ui://pkgtst01gold01"));
            assertEquals("ui://pkgtst01gold01", gold.url);
            assertEquals("pkgtest/img/gold", gold.path);
            assertEquals("Sprite", gold.className);
            assertEquals(32, gold.width, 0);
            assertNotNull(gold.textureRect);
            assertEquals(64, fui.getItem("pkgtest/img/whole").width, 0);

            // A lookup for a missing path, an unknown url, a wrong package, a bare name or null
            // must return null and must not throw.
            assertNull(fui.getItem("pkgtest/img/none"));
            assertNull(fui.getItem("ui://pkgtst01nothing"));
            assertNull(fui.getItem("other/img/gold"));
            assertNull(fui.getItem("gold"));
            assertNull(fui.getItem(null));

            // The font item is found by url, and its glyph for 'A' must have its own texture
            // region.
            GBitmapFont font = fui.getItem("ui://pkgtst01fnt0001").font;
            assertEquals(15, font.size, 0);
            assertEquals(18, font.lineHeight, 0);
            assertNotNull(font.mainTexture);
            assertNotNull(font.glyphs.get('A').textureRect);
            stage.unloadAssets();
            stage.dispose();
        });
    }

    @Test
    public void buildsComponentWithNamedChildren() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            GNode panel = stage.m_fairygui.createWithUrl("pkgtest/Panel");
            assertEquals(200, panel.getWidth(), 0);
            // The six children keep their order from the package, so the unnamed sprite checked
            // below sits at index 3.
            assertEquals(6, panel.m_children.size);

            GSprite gold = (GSprite) panel.getChild("m_gold");
            assertEquals(10, gold.getX(), 0);
            assertEquals(20, gold.getY(), 0);
            assertEquals(32, gold.getWidth(), 0);
            // The sprite keeps the url of the image item it shows.
            assertEquals("ui://pkgtst01gold01", gold.getIconUrl());

            GTextField title = (GTextField) panel.getChild("m_title");
            assertEquals("Hi", title.getText());
            assertEquals(30, title.getFontSize(), 0);

            GButton button = (GButton) panel.getChild("m_btn");
            assertEquals(50, button.getX(), 0);
            assertEquals(80, button.getWidth(), 0);
            // A button's text sits in its title child.
            assertEquals("Go", button.title.getText());

            // Unnamed children ("n3") are not registered, but keep their place.
            assertNull(panel.getChild("n3"));
            assertTrue(panel.m_children.get(3) instanceof GSprite);
            assertEquals(150, panel.m_children.get(3).getX(), 0);

            // At build time the bar is as wide as the panel, 200. The relation test below relies
            // on this.
            GNode bar = panel.getChild("m_bar");
            assertEquals(200, bar.getWidth(), 0);
            assertEquals(10, bar.getHeight(), 0);
            panel.dispose();
            stage.unloadAssets();
            stage.dispose();
        });
    }

    @Test
    public void controllerMovesGearedChildAndRelationFollowsSize() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            GNode panel = stage.m_fairygui.createWithUrl("pkgtest/Panel");
            GNode gold = panel.getChild("m_gold");
            GNode onB = panel.getChild("m_onB");
            // On the controller's starting page the child geared to page "b" is hidden.
            assertFalse(onB.m_visible);

            // Switching controller "c1" to page "b" moves the geared sprite from x 10 to 100 and
            // shows m_onB. Page "a" puts both back.
            panel.m_fui.applyPage("c1", "b");
            assertEquals(100, gold.getX(), 0);
            assertTrue(onB.m_visible);
            panel.m_fui.applyPage("c1", "a");
            assertEquals(10, gold.getX(), 0);
            assertFalse(onB.m_visible);

            // Widening the panel from 200 to 300 must widen the bar to 300 too.
            panel.setSize(300, 100);
            assertEquals(300, panel.getChild("m_bar").getWidth(), 0);
            panel.dispose();
            stage.unloadAssets();
            stage.dispose();
        });
    }

    // Rule: a legacy mask list ("custom": {"mask": [...]}) may name a child with a default name.
    @Test
    public void legacyMaskListTakesADefaultNamedChild() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            // The component item is built in code, not read from the package: one child named
            // "n0", and custom JSON whose mask list names it.
            GNodeAttrItem child = new GNodeAttrItem();
            child.name = "n0";
            child.className = "GNode";
            ComponentData data = new ComponentData();
            data.children = new GNodeAttrItem[]{child};
            data.customJson = new JsonReader().parse("{\"mask\": [\"n0\"]}");
            UIPackageItem item = new UIPackageItem();
            item.className = "Component";
            item.url = "ui://test0000masked";
            item.componentData = data;
            item.bound = true;
            // The masked child must end up inside the mask node. The component then has the mask
            // node as its only direct child, and "n0" as that node's child.
            GNode comp = stage.m_fairygui.createWithItem(item);
            assertEquals(1, comp.m_children.size);
            assertSame(comp.m_children.get(0), comp.m_maskNode);
            assertEquals("n0", comp.m_maskNode.m_children.get(0).getName());
            comp.dispose();
            stage.unloadAssets();
            stage.dispose();
        });
    }

    // Rule: a new track stops the one playing, and no track starts while music is switched off.
    @Test
    public void playMusicStopsTheOldTrackAndHeedsTheSwitch() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            StringBuilder log = new StringBuilder();
            UIPackage pkg = stage.m_fairygui.addPackage("res/pkgtest/pkg.fui");
            for (String name : new String[]{"a", "b"}) {
                UIPackageItem item = new UIPackageItem();
                item.id = name;
                item.bound = true;
                item.music = (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[]{Music.class},
                        (proxy, method, args) -> {
                            if (method.getName().matches("play|stop"))
                                log.append(name).append('.').append(method.getName()).append(' ');
                            return method.getReturnType() == float.class ? 0f : method.getReturnType() == boolean.class ? false : null;
                        });
                // The items are added under "music/" + name, so they are reached as
                // "pkgtest/music/a" and "pkgtest/music/b".
                pkg.addItem(item, "music/" + name);
            }
            GAudioManager audio = stage.m_audioManager;
            audio.playMusic("pkgtest/music/a");
            audio.playMusic("pkgtest/music/b");
            audio.setIsMusicOpen(false);
            audio.playMusic("pkgtest/music/a");
            // "b" playing stops "a" first, and switching music off stops "b". The third playMusic
            // adds nothing because music is off.
            assertEquals("a.play a.stop b.play b.stop ", log.toString());
            stage.unloadAssets();
            stage.dispose();
        });
    }

    // Rule: the press count behind the activity time drops however a press ends: a second finger
    // on a multi-touch button, cancelAllTouch, or the button disposed while pressed.
    @Test
    public void everyEndedPressStopsTheActivityClock() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            // The viewport is sized to the window so that touch point (10, 10) lands on the
            // button.
            stage.m_viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            GNode button = stage.m_fairygui.createWithUrl("pkgtest/comp/btn");
            stage.addChild(button);
            stage.updateTransform();
            // With isSingle off, a second finger may press the button while the first is down.
            button.m_touchEvent.isSingle = false;
            // Pointer 1 goes down and up while pointer 0 stays down. The press count must still
            // drop to idle.
            stage.touchDown(10, 10, 0, 0);
            stage.touchDown(20, 10, 1, 0);
            stage.touchUp(20, 10, 1, 0);
            assertIdle(stage);
            stage.touchDown(10, 10, 0, 0);
            stage.m_touchEventManager.cancelAllTouch();
            assertIdle(stage);
            // The button is disposed while pressed, so the later touchUp cannot reach it. The
            // count must drop anyway.
            stage.touchDown(10, 10, 0, 0);
            button.dispose();
            stage.touchUp(10, 10, 0, 0);
            assertIdle(stage);
            stage.unloadAssets();
            stage.dispose();
        });
    }

    /**
     * The clock is moved 1000 ahead and checkAction is run. The test passes only if the action
     * time stays behind the new clock, that is, checkAction did not count any press as still held.
     */
    private static void assertIdle(GStage stage) {
        stage.m_curTime += 1000;
        stage.m_touchEventManager.checkAction(stage);
        assertTrue(stage.m_touchEventManager.getActionTime() < stage.m_curTime);
    }
}
