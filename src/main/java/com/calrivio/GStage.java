/*
 * Serves as the root of the node tree and the libGDX input processor, owning the renderer,
 * viewport, action manager, timer, audio, asset loading and the current scene. The constructor
 * builds the shared services; run() then registers draws, sizes the viewport, loads assets and
 * enters the tree. Loading queues assets from the option's asset set, then switches to the
 * configured scene once loading ends, either at once in block mode or through a repeating action
 * polled every frame. Each gdxRender() frame clamps the delta, checks touch actions, updates
 * unless paused, and renders; key handling adds pause, single-step, exit and reload shortcuts.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.calrivio.tween.ActionManager;
import com.calrivio.tween.tw;

public class GStage extends GNode implements InputProcessor {
    /**
     * Points at the most recently constructed stage; dispose() clears it only if it still points
     * at this instance.
     */
    public static GStage s_instance;

    /**
     * Greater than zero means update() runs each frame; the T and P keys toggle and single-step
     * it.
     */
    protected int m_running = 1;

    /**
     * Accumulates the unclamped frame delta even while paused; getRunTime() truncates it to whole
     * seconds.
     */
    protected float m_runTime = 0;

    public Timer m_timer = new Timer();

    private String m_languageCode = "en";
    public ObjectMap<String, String> m_languageFonts;
    public String m_defaultFont;
    public ObjectMap<String, ObjectMap<String, LanguageNodeInfo>> m_languageConfig;

    public GRenderer m_renderer;
    public ScalingViewport m_viewport;

    public ActionManager m_actionManager;

    public TouchEventManager m_touchEventManager;

    public EventList m_updateEventList;
    public EventList m_languageEventList;

    public GAudioManager m_audioManager;

    public long m_curTime;

    /**
     * Makes loadData() run at most once per load cycle; unloadAssets() resets it so a reload can
     * load data again.
     */
    public boolean m_isLoadedData;

    protected GScene m_scene;

    private Array<KeyDownListener> m_keydownListeners;

    private Array<KeyUpListener> m_keyupListeners;

    private Array<MouseScrollListener> m_mouseScrollListeners;

    private Option m_option;

    public GAssetManager m_assetManager;

    public Fairygui m_fairygui;

    public GMetaInterface m_metadata;

    public GStage()
    {
        s_instance = this;
        // The stage is its own m_stage, so code that reaches the stage through a node also works
        // on the root.
        m_stage = this;
        m_renderer = new GRenderer();
        OrthographicCamera camera = new OrthographicCamera();
        // y-down orthographic projection, so stage coordinates grow downward from the top-left.
        camera.setToOrtho(true);
        m_viewport =
            new ScalingViewport(
                Scaling.stretch,
                com.badlogic.gdx.Gdx.graphics.getWidth(),
                com.badlogic.gdx.Gdx.graphics.getHeight(),
                camera);
        // Gives the renderer a matrix straight away; resetSize() replaces it once the fitted world
        // size is known.
        m_renderer.setProjectionMatrix(camera.combined);
        m_actionManager = new ActionManager();
        m_touchEventManager = new TouchEventManager();
        m_updateEventList = new EventList();
        m_languageEventList = new EventList();
        m_audioManager = new GAudioManager(this);
        m_curTime = System.currentTimeMillis();
    }

    protected void init(Option option)
    {
        m_option = option;
        loadAssets();
        // Installed after loading has created m_fairygui, because the key handlers ignore input
        // while it is null.
        com.badlogic.gdx.Gdx.input.setInputProcessor(this);
    }

    public void run(Option option)
    {
        m_stage.m_defaultFont = option.defaultFont;
        m_stage.m_languageFonts = option.languageFonts;
        // SpriteDraw is always registered first, ahead of the draws from the option, in their
        // array order.
        m_renderer.addDraw(new SpriteDraw());
        for (int i = 0; i < option.draws.size; ++i) {
            m_renderer.addDraw(option.draws.get(i).create());
        }
        // Sizing must come before init(), because the scene created after loading takes the
        // stage's width and height.
        resetSize();
        init(option);
        updateTransform();
        onEnter();
    }

    public void resetSize()
    {
        // Fits a 540x960 design in auto mode without fixed scale. Example: a 1920x1080 window
        // gives 960*1920/1080 = 1706.7, not below 540, so fixed_height with scale 1080/960 =
        // 1.125, and world and stage become 1706x960 at scale 1.
        ScreenFitSize fit = calcFitSize("auto", 540, 960, false);
        m_viewport.setWorldSize(fit.displayWidth, fit.displayHeight);
        // The world size is the fitted display size and the screen size is the real window in
        // pixels; true centers the camera on the world.
        m_viewport.update(fit.screenWidth, fit.screenHeight, true);
        m_renderer.setProjectionMatrix(m_viewport.getCamera().combined);
        m_viewport.getCamera().update();
        setSize(fit.stageWidth, fit.stageHeight);
        // With useFixedScale false, stageScale is always 1, so the stage is sized to the display
        // and not scaled.
        setScale(fit.stageScale);
    }

    public static ScreenFitSize calcFitSize(
        String fitMode, int designWidth, int designHeight, boolean useFixedScale)
    {
        float screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
        float screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
        float dwidth = designWidth;
        float dheight = designHeight;
        // Every mode other than "auto" becomes fixed_height, so only auto mode can reach
        // fixed_width.
        if (fitMode.equals("auto")) {
            // Finds the width the design height covers at the screen's aspect; if it is below the
            // design width, the screen is narrower than the design and width is fixed. Example: a
            // 500x2000 screen gives 960*500/2000 = 240 < 540, so fixed_width.
            if (dheight * screenWidth / screenHeight < dwidth) {
                fitMode = "fixed_width";
            } else {
                fitMode = "fixed_height";
            }
        } else {
            fitMode = "fixed_height";
        }
        return calcScreenFitSize(fitMode, screenWidth, screenHeight, dwidth, dheight, useFixedScale);
    }

    private static ScreenFitSize calcScreenFitSize(
        String fitMode,
        float screenWidth,
        float screenHeight,
        float designWidth,
        float designHeight,
        boolean useFixedScale)
    {
        float stageWidth = designWidth;
        float stageHeight = designHeight;
        float stageScale = 1;
        float displayWidth;
        float displayHeight;

        // Fixed-scale mode keeps one design dimension and stretches the other to the screen
        // aspect; stageScale maps stage units to screen pixels.
        if (useFixedScale) {
            if (fitMode.equals("fixed_height")) {
                stageScale = screenHeight / designHeight;
                stageWidth = screenWidth * designHeight / screenHeight;
                displayWidth = screenWidth;
                displayHeight = screenHeight;
                stageHeight = designHeight;
            } else if (fitMode.equals("fixed_width")) {
                stageScale = screenWidth / designWidth;
                stageHeight = screenHeight * designWidth / screenWidth;
                displayWidth = screenWidth;
                displayHeight = screenHeight;
                stageWidth = designWidth;
            } else {
                displayWidth = screenWidth;
                displayHeight = screenHeight;
                stageWidth = designWidth;
                stageHeight = designHeight;
            }
        } else {
            // Non-fixed mode shrinks the screen by the chosen scale and uses that as both display
            // and stage size. Example: 500x2000 in fixed_width has scale 500/540, giving 540x2160.
            float scale = 1;
            if (fitMode.equals("fixed_height")) {
                scale = screenHeight / designHeight;
            } else if (fitMode.equals("fixed_width")) {
                scale = screenWidth / designWidth;
            }
            displayWidth = screenWidth / scale;
            displayHeight = screenHeight / scale;
            stageWidth = displayWidth;
            stageHeight = displayHeight;
        }
        ScreenFitSize sf = new ScreenFitSize();
        // The float sizes are cast to int, truncating toward zero, so 1706.7 becomes 1706.
        sf.designWidth = (int)(designWidth);
        sf.designHeight = (int)(designHeight);
        sf.screenWidth = (int)(screenWidth);
        sf.screenHeight = (int)(screenHeight);
        sf.displayWidth = (int)(displayWidth);
        sf.displayHeight = (int)(displayHeight);
        sf.stageWidth = (int)(stageWidth);
        sf.stageHeight = (int)(stageHeight);
        sf.stageScale = stageScale;
        sf.resolution = 2;
        return sf;
    }

    private static class ScreenFitSize
    {
        int designWidth = 540;
        int designHeight = 960;
        int screenWidth = 540;
        int screenHeight = 960;
        int displayWidth = 540;
        int displayHeight = 960;
        int stageWidth = 540;
        int stageHeight = 960;
        float stageScale = 1;
        float resolution = 2;
    }

    public void loadAssets()
    {
        // Asset manager and FairyGUI are rebuilt on every call, so replay() gets fresh instances
        // after unloadAssets() nulled the old ones.
        loadLanguageConfig();
        m_assetManager = new GAssetManager();
        for (int i = 0; i < m_option.assetLoaders.size; ++i) {
            GAssetManager.IAsset asset = m_option.assetLoaders.get(i).create();
            // Each loader factory creates its own IAsset instance for the new asset manager.
            m_assetManager.addAssetMakes(asset);
        }
        m_fairygui = new Fairygui(this);
        for (ObjectMap.Entry<String, Fairygui.IFactory> it : m_option.classes) {
            m_fairygui.addClass(it.key, it.value);
        }
        // The scene switch runs only on the final callback; a non-empty sceneUrl takes priority
        // over the scene factory.
        loadSceneAsset(m_option.assetId, (process, isEnd) -> {
            if (isEnd) {
                if (m_option.sceneUrl != null && !m_option.sceneUrl.isEmpty()) {
                    switchScene(m_option.sceneUrl);
                } else {
                    switchScene(m_option.scene);
                }
            }
        });
    }

    public void loadSceneAsset(String assetId, AssetLoadingListener listener)
    {
        // An id missing from the option's asset map gives null here, and the loop below then
        // throws NullPointerException.
        SceneAssetOption assetOption = m_option.assets.get(assetId);
        // Each FUI package is registered first, and the textures, sounds and music it lists are
        // queued with the loose assets.
        for (String fuiName : assetOption.fuis) {
            UIPackage up = m_fairygui.addPackage(fuiName);
            for (String asset : up.relatedAsset.textures) {
                m_assetManager.loadTexture(asset);
            }
            for (String asset : up.relatedAsset.sounds) {
                m_assetManager.loadSound(asset);
            }
            for (String asset : up.relatedAsset.musics) {
                m_assetManager.loadMusic(asset);
            }
        }
        for (String texture : assetOption.textures) {
            m_assetManager.loadTexture(texture);
        }
        for (String particle : assetOption.particles) {
            m_assetManager.loadParticle(particle);
        }
        for (String spine : assetOption.spines) {
            // Spine assets have no dedicated method and are queued through loadWith under the
            // "spine" key.
            m_assetManager.loadWith("spine", spine);
        }
        for (String music : assetOption.musics) {
            m_assetManager.loadMusic(music);
        }
        for (String sound : assetOption.sounds) {
            m_assetManager.loadSound(sound);
        }
        // Block mode finishes all loading before returning, loads data, and calls the listener
        // exactly once with (1, true).
        if (assetOption.isBlockMode) {
            m_assetManager.finishLoading();
            if (!m_isLoadedData && assetOption.needData) {
                m_isLoadedData = true;
                loadData();
            }
            listener.onLoadingUpdate(1, true);
        } else {
            // Non-blocking mode polls the asset manager once per action step through a callback
            // that repeats forever until it removes itself.
            runAction(tw.Callback(action -> {
                boolean isEnd = m_assetManager.update();
                if (isEnd) {
                    // Data loads before the listener sees isEnd, so a scene switch triggered by
                    // the listener can rely on it.
                    if (!m_isLoadedData && assetOption.needData) {
                        m_isLoadedData = true;
                        loadData();
                    }
                }
                float process = m_assetManager.getProgress();
                // Removal depends on progress reaching 1, not on isEnd; the listener still gets
                // this final call after removal is requested.
                if (process >= 1) {
                    removeAction(action);
                }
                listener.onLoadingUpdate(process, isEnd);
            }).repeat(-1));
        }
    }

    public interface AssetLoadingListener
    {
        void onLoadingUpdate(float process, boolean isEnd);
    }

    /**
     * Audio is stopped before the asset manager is disposed. Each field is nulled after disposal,
     * so a second call does nothing beyond stopAll().
     */
    public void unloadAssets()
    {
        if (m_isLoadedData) {
            unloadData();
            m_isLoadedData = false;
        }
        if (m_metadata != null) {
            m_metadata.dispose();
            m_metadata = null;
        }
        m_audioManager.stopAll();
        if (m_assetManager != null) {
            m_assetManager.dispose();
            m_assetManager = null;
        }
        if (m_fairygui != null) {
            m_fairygui.dispose();
            m_fairygui = null;
        }
    }

    @Override
    public void dispose()
    {
        // Makes dispose() idempotent; render and touch handling also check m_disposed.
        if (m_disposed) {
            return;
        }
        m_disposed = true;
        // Clears the global input processor only if it is still this stage, so a newer processor
        // stays installed.
        if (com.badlogic.gdx.Gdx.input.getInputProcessor() == this) {
            com.badlogic.gdx.Gdx.input.setInputProcessor(null);
        }
        // onDispose() unloads the assets before the listener arrays, the actions and the renderer
        // are cleared below.
        onDispose();
        m_keydownListeners = null;
        m_keyupListeners = null;
        m_mouseScrollListeners = null;
        m_actionManager.removeTargetAllActions(this);
        if (m_renderer != null) {
            m_renderer.dispose();
            m_renderer = null;
        }
        if (s_instance == this) {
            s_instance = null;
        }
    }

    @Override
    public void onDispose()
    {
        super.onDispose();
        unloadAssets();
    }

    @Override
    public void update(float dt)
    {
        // Timers step before actions, and actions before the per-frame update listeners.
        m_timer.update(dt);
        m_actionManager.step(dt);
        m_updateEventList.emitUpdate(dt);
    }

    public void gdxRender()
    {
        if (m_disposed) {
            return;
        }
        // m_curTime is refreshed with wall-clock milliseconds at the start of every frame.
        m_curTime = System.currentTimeMillis();
        float dt = com.badlogic.gdx.Gdx.graphics.getDeltaTime();
        m_runTime += dt;
        // Runtime adds the raw delta, but update() never advances more than 50 ms. A 0.2 s stall
        // adds 0.2 to m_runTime but steps logic by only 0.05.
        if (dt > 0.05f) {
            dt = 0.05f;
        }
        // Touch actions are checked even while paused.
        m_touchEventManager.checkAction(this);

        // When paused, the transform and render below still run, so the last frame stays on
        // screen.
        if (m_running > 0) {
            update(dt);
        }
        updateTransform();
        m_renderer.begin();
        if (m_visible) {
            // Rendering is skipped when hidden, but begin() and end() are still paired every
            // frame.
            render(m_renderer);
        }
        m_renderer.end();
    }

    /**
     * Tears everything down and reloads from the same option; loadAssets() queues the scene switch
     * again and resetSize() re-applies the fit.
     */
    public void replay()
    {
        if (m_scene != null) {
            m_scene.dispose();
            m_scene = null;
        }
        disposeAllChildren();
        unloadAssets();
        loadAssets();
        resetSize();
    }

    @Override
    protected void onSizeChange()
    {
        // The scene is resized to match the stage before the base class handles the change.
        if (m_scene != null) {
            m_scene.setSize(getWidth(), getHeight());
        }
        super.onSizeChange();
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // While disposed or before FUI exists, key events are reported unhandled.
        if (m_disposed || m_fairygui == null) {
            return false;
        }
        // The first listener that returns true stops the loop. Without one, true is still
        // returned, so key-downs always count as handled.
        if (m_keydownListeners != null) {
            for (int i = 0; i < m_keydownListeners.size; ++i) {
                if (m_keydownListeners.items[i].onKeyDown(keycode)) {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        if (m_disposed || m_fairygui == null) {
            return false;
        }
        if (m_keyupListeners != null) {
            for (int i = 0; i < m_keyupListeners.size; ++i) {
                if (m_keyupListeners.items[i].onKeyUp(keycode)) {
                    return true;
                }
            }
        }
        // The built-in shortcuts run only if no key-up listener consumed the key.
        switch (keycode) {
            case com.badlogic.gdx.Input.Keys.T: // 暂停
            {
                m_running = m_running > 0 ? 0 : 1;
            } break;
            case com.badlogic.gdx.Input.Keys.ESCAPE: {
                com.badlogic.gdx.Gdx.app.exit();
            } break;
            case com.badlogic.gdx.Input.Keys.F5: {
                replay();
            } break;
            // Resumes and queues a one-shot callback that pauses again when the action manager
            // steps it, so logic advances by about one update.
            case com.badlogic.gdx.Input.Keys.P: // 单步执行
            {
                if (m_running <= 0) {
                    m_running = 1;
                }
                runAction(tw.Callback((action) -> {
                    m_running = 0;
                }));
            } break;
            default: {

            } break;
        }
        return false;
    }

    public void onEnterBackground()
    {
    }

    @Override
    public boolean keyTyped(char character)
    {
        // Typed characters are always reported handled, and nothing is done with them.
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        if (m_disposed) {
            return false;
        }
        // The viewport is passed along so the touch manager can map window pixels into stage
        // coordinates.
        return m_touchEventManager.touchDown(m_viewport, this, screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        if (m_disposed) {
            return false;
        }
        return m_touchEventManager.touchUp(m_viewport, this, screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        if (m_disposed) {
            return false;
        }
        return m_touchEventManager.touchDragged(m_viewport, this, screenX, screenY, pointer);
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        // Only the sign of the vertical scroll reaches listeners, inverted: 2.5 becomes -1 and 0
        // becomes 0. Listener results are ignored and false is always returned.
        if (m_mouseScrollListeners != null) {
            for (int i = 0; i < m_mouseScrollListeners.size; ++i) {
                m_mouseScrollListeners.items[i].onMouseScroll(-(int) Math.signum(amountY));
            }
        }
        return false;
    }

    public void switchScene(String sceneUrl)
    {
        // URL overloads wrap FUI creation in a factory and cast the result to GScene, which throws
        // if the created object is not a scene.
        switchScene(() -> {
            return (GScene)m_fairygui.createWithUrl(sceneUrl);
        }, 0, null);
    }

    public void switchScene(String sceneUrl, float delayTime, SceneSwitchListener listener)
    {
        switchScene(() -> {
            return (GScene)m_fairygui.createWithUrl(sceneUrl);
        }, delayTime, listener);
    }

    public void switchScene(ISceneFactory factory)
    {
        switchScene(factory, 0, null);
    }

    public void switchScene(ISceneFactory factory, float delayTime, SceneSwitchListener listener)
    {
        // After delayTime the old scene is disposed inside the action, but the new one is created
        // through a zero-delay timer, outside the action step.
        runAction(tw.Callback(delayTime, action -> {
            if (m_scene != null) {
                m_scene.dispose();
                m_scene = null;
            }
            m_timer.setTimer(0, () -> {
                GScene scene = m_scene = factory.create();
                // The new scene takes the stage size now, and onSizeChange() keeps it in sync
                // afterwards.
                m_scene.setSize(getWidth(), getHeight());
                addChild(m_scene);
                // 刷新层级
                m_zorderDirty = true;
                if (listener != null) {
                    listener.onSceneEnter(scene);
                }
            });
        }));
    }

    /**
     * Assets for one id; loading is asynchronous by default and triggers loadData() by default.
     */
    public static class SceneAssetOption
    {
        public boolean isBlockMode = false;
        public boolean needData = true;
        public Array<String> textures = new Array<>(String.class);
        public Array<String> fuis = new Array<>(String.class);
        public Array<String> particles = new Array<>(String.class);
        public Array<String> spines = new Array<>(String.class);
        public Array<String> musics = new Array<>(String.class);
        public Array<String> sounds = new Array<>(String.class);
    }

    public interface ISceneFactory
    {
        GScene create();
    }

    /**
     * Passed to run() and kept for loadAssets(); assetId must name an entry in assets.
     */
    public static class Option
    {
        public String assetId;
        public String defaultFont;
        public ObjectMap<String, String> languageFonts = new ObjectMap<>();
        public ISceneFactory scene;
        public String sceneUrl;
        public ObjectMap<String, SceneAssetOption> assets = new ObjectMap<>();
        public Array<GAssetManager.IAssetLoaderFactroy> assetLoaders = new Array<>();
        public Array<GRenderer.IDrawFactory> draws = new Array<>();
        public ObjectMap<String, Fairygui.IFactory> classes = new ObjectMap<>();
    }

    public interface PauseListener
    {
        void onStagePause(GStage scene);
    }

    public interface ResumeListener
    {
        void onStageResume(GStage scene);
    }

    public interface SceneSwitchListener
    {
        void onSceneEnter(GScene scene);
    }

    public interface KeyDownListener
    {
        boolean onKeyDown(int keycode);
    }

    /**
     * The array is created on first use; adding the same listener twice registers it twice, and
     * removal drops the first identical entry.
     */
    public KeyDownListener addKeyDownListener(KeyDownListener listener)
    {
        if (m_keydownListeners == null) {
            m_keydownListeners = new Array<>(KeyDownListener.class);
        }
        m_keydownListeners.add(listener);
        return listener;
    }

    public void removeKeyDownListener(KeyDownListener listener)
    {
        if (m_keydownListeners != null) {
            m_keydownListeners.removeValue(listener, true);
        }
    }

    public interface KeyUpListener
    {
        boolean onKeyUp(int keycode);
    }

    public KeyUpListener addKeyUpListener(KeyUpListener listener)
    {
        if (m_keyupListeners == null) {
            m_keyupListeners = new Array<>(KeyUpListener.class);
        }
        m_keyupListeners.add(listener);
        return listener;
    }

    public void removeKeyUpListener(KeyUpListener listener)
    {
        if (m_keyupListeners != null) {
            m_keyupListeners.removeValue(listener, true);
        }
    }

    public interface MouseScrollListener
    {
        boolean onMouseScroll(int amount);
    }

    public MouseScrollListener addMouseScrollListener(MouseScrollListener listener)
    {
        if (m_mouseScrollListeners == null) {
            m_mouseScrollListeners = new Array<>(MouseScrollListener.class);
        }
        m_mouseScrollListeners.add(listener);
        return listener;
    }

    public void removeMouseScrollListener(MouseScrollListener listener)
    {
        if (m_mouseScrollListeners != null) {
            m_mouseScrollListeners.removeValue(listener, true);
        }
    }

    public int getRunTime()
    {
        return (int) m_runTime;
    }

    public GScene getScene()
    {
        return m_scene;
    }

    /**
     * Hook called once per load cycle when the asset set requests data; unloadData() is its
     * counterpart.
     */
    public void loadData()
    {
    }

    public void unloadData()
    {
    }

    public void onEnterForeground()
    {
        m_touchEventManager.onEnterForeground(this);
    }

    public void loadLanguageConfig()
    {
        // If the file is missing, any existing config is kept, or an empty map is created so
        // lookups never see null.
        FileHandle fh = com.badlogic.gdx.Gdx.files.internal("res/jsonmeta/LanguageMeta.json");
        if (!fh.exists()) {
            if (m_languageConfig == null) {
                m_languageConfig = new ObjectMap<>();
            }
            return;
        }
        ObjectMap<String, ObjectMap<String, LanguageNodeInfo>> configs = new ObjectMap<>();
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(fh);
        for (JsonValue it = root.child; it != null; it = it.next) {
            String key = it.getString("key");
            String[] keys = key.split("-");
            String pkgName = keys[0];
            if (!pkgName.startsWith("ui://")) {
                pkgName = "ui://" + pkgName;
            }

            ObjectMap<String, LanguageNodeInfo> res = configs.get(pkgName);
            if (res == null) {
                res = new ObjectMap<>();
                configs.put(pkgName, res);
            }

            String nodeName = it.getString("name");
            // Entries with the same package and node name merge into one LanguageNodeInfo.
            LanguageNodeInfo info = res.get(nodeName);
            if (info == null) {
                info = new LanguageNodeInfo();
                res.put(nodeName, info);
            }
            LanguageNodeInfo curNode = info;

            if (keys.length >= 3) {
                String propKey = keys[2];
                if (propKey.startsWith("texts")) {
                    // Drops the first 6 characters to get the index, so "texts_2" stores a new
                    // controller node at index 2, replacing any earlier node at that index.
                    String idx = propKey.substring(6, propKey.length());
                    if (info.controllers == null) {
                        info.controllers = new IntMap<>();
                    }
                    LanguageNodeInfo ctrl = new LanguageNodeInfo();
                    curNode = ctrl;
                    info.controllers.put(Integer.parseInt(idx), ctrl);
                }
            }
            // Every field except name and key is stored as a text, keyed by the field name with
            // its string value.
            for (JsonValue f = it.child; f != null; f = f.next) {
                switch (f.name) {
                    case "name":
                    case "key": {
                    } break;
                    default: {
                        curNode.texts.put(f.name, f.asString());
                    } break;
                }
            }
        }
        // The config is swapped in only after a full parse, so an exception above leaves the
        // previous config in place.
        m_languageConfig = configs;
    }

    public static class LanguageNodeInfo
    {
        public String name;
        public ObjectMap<String, String> texts = new ObjectMap<>();
        public IntMap<LanguageNodeInfo> controllers = null;
    }

    public void setLanguageCode(String language)
    {
        // Listeners fire only when the code actually changes; a null current code always counts as
        // a change.
        if (m_languageCode == null || !m_languageCode.equals(language)) {
            m_languageCode = language;
            m_languageEventList.emitLanguageChange();
        }
    }

    public String getLanguageCode()
    {
        return m_languageCode;
    }

    public String getLanguageFontName()
    {
        // Looks up the font for the current language and falls back to the default font when none
        // is mapped.
        String font = m_languageFonts.get(m_languageCode);
        if (font != null) {
            return font;
        }
        return m_defaultFont;
    }
}
