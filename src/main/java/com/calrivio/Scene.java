/*
 * Hosts a whole game scene: it sets up the render context, a y-down camera and viewport, then
 * builds the animator, asset registry and first page from a SceneData. initFromScene adds the
 * render passes, sizes the viewport and calls applySceneData. applySceneData calls
 * reloadResources, whose loadLayout callback shows the first page once every animation reports
 * ready. Each frame, updateFrame routes input, advances tweens, updaters and the overlay unless
 * paused, and then draws. Key, scroll and touch events reach it as the input target, and
 * releaseScene, dispose and destroy tear the pieces down in a fixed order.
 */
package com.calrivio;

import com.badlogic.gdx.utils.Scaling;

import unnamed.OrthoCamera;
import unnamed.Overlay;
import unnamed.TaskFactory;

public class Scene extends BaseScene implements unnamed.GameContext {
    public Scene() {
        // Both static references point at the newest Scene; the viewport starts at the raw screen
        // size with stretch scaling until setupViewport replaces its world size.
        instance = this;
        activeScene = this;

        stage = new RenderContext();
        OrthoCamera camera = new OrthoCamera();
        // A y-down camera lets top-left screen coordinates map directly onto scene coordinates.
        camera.setYDown(true);

        viewport = new unnamed.ScaledViewport(
                Scaling.stretch, unnamed.Platform.graphics.getWidth(),
                unnamed.Platform.graphics.getHeight(), camera
        );
        // Set here so anything drawn before setupViewport already has a projection; setupViewport
        // sets it again after resizing.
        stage.setProjection(camera.combined);

        overlay = new Overlay();
        inputRouter = new InputRouter();
        updaters = new Dispatcher();
        localeListeners = new Dispatcher();
        sceneLayout = new LayoutManager(this);
        // Seeded so lastFrameTime holds a real timestamp before the first updateFrame.
        lastFrameTime = System.currentTimeMillis();
    }
    // ═══════════════════════════════════════════════
    // 引用
    // ═══════════════════════════════════════════════

    public static Scene instance;

    public RenderContext stage;
    public unnamed.ScaledViewport viewport;
    public Overlay overlay;
    public InputRouter inputRouter;
    public Dispatcher updaters;
    public Dispatcher localeListeners;
    public LayoutManager sceneLayout;

    // ═══════════════════════════════════════════════
    // UI 状态标记
    // ═══════════════════════════════════════════════

    /** 是否已调用 onStart */
    public boolean started;
    /**
     * Returned by getLocalizedText when commonTexts has no entry for the current language;
     * initFromScene fills it from SceneData.title.
     */
    public String fallbackText;
    /**
     * Wall-clock milliseconds of the most recent updateFrame call.
     */
    public long lastFrameTime;

    /**
     * The page currently attached as a child; switchScreenDelayed and reloadScene destroy it
     * before replacing it.
     */
    protected Page currentPage;

    /**
     * Above zero, updateFrame runs update; at zero, tweens, updaters and the overlay freeze while
     * input routing and drawing continue. keyUp toggles it.
     */
    protected int pauseState = 1;
    /**
     * Accumulates the unclamped frame delta, including paused frames.
     */
    protected float elapsedTime = 0.f;

    // ═══════════════════════════════════════════════
    // 业务管理器
    // ═══════════════════════════════════════════════

    public AssetRegistry assets;
    /**
     * Built by reloadResources and disposed and nulled by releaseScene.
     */
    public Animator animator;
    /**
     * releaseScene cancels this task if it is set.
     */
    public LoadTask loadTask;

    /** 动作驱动器 */
    public TweenManager tweens = new TweenManager();

    // region ── 生命周期 ──

    public void onEnter() {}

    /**
     * The name must exist in sceneData.layers, so sceneData has to be set first. The dependency
     * lists of each layer package are applied before the layout's own lists. Those run in the
     * order hide, show, spine load, remove, skip, so a name in both hideNames and showNames ends
     * up shown.
     */
    public void loadLayout(String name, ProgressListener callback) {
        SceneInfo info = sceneData.layers.get(name);

        for (String layer : info.layerNames) {
            PackageData data = assets.getPackage(layer);
            for (String obj : data.dependencies.hideNames) animator.hide(obj);
            for (String obj : data.dependencies.skipNames) animator.skip(obj);
            for (String obj : data.dependencies.removeNames) animator.remove(obj);
        }
        for (String obj : info.hideNames) animator.hide(obj);
        for (String obj : info.showNames) animator.show(obj);
        for (String obj : info.spineNames) animator.load("spine", obj);
        for (String obj : info.removeNames) animator.remove(obj);
        for (String obj : info.skipNames) animator.skip(obj);

        // Everything is already finished, so the callback fires once with progress 1 and allReady
        // true.
        if (info.finished) {
            animator.finishAll();
            // The started flag keeps onStart to one call until releaseScene clears it.
            if (!started && info.startOnLoad) {
                started = true;
                onStart();
            }
            callback.onProgress(1, true);
        } else {
            // 每帧轮询载入进度，完成后移除任务
            addTask(TaskFactory.run(task -> {
                // Repeats every frame. allReady stays false until the animator is ready, and
                // onStart fires on the first ready frame.
                boolean allReady = true;

                if (!animator.isReady()) allReady = false;
                else if (!started && info.startOnLoad) {
                    started = true;
                    onStart();
                }

                float progress = animator.getProgress();
                // The task is removed when progress reaches 1, but the callback still receives
                // that frame's final report.
                if (progress >= 1) removeTask(task);
                callback.onProgress(progress, allReady);
            }).repeat(-1));
        }
    }

    public void onStart() {}

    /**
     * onExit runs first, while the animator and assets still exist. Nulling each disposed manager
     * makes repeated calls skip them, and once assets is null keyUp and keyDown ignore input.
     */
    public void releaseScene() {
        if (started) {
            onExit();
            started = false;
        }
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        sceneLayout.clear();

        if (animator != null) {
            animator.dispose();
            animator = null;
        }
        if (assets != null) {
            assets.dispose();
            assets = null;
        }
    }

    /**
     * Called by loadLayout, either once or on every frame until progress reaches 1.
     */
    public interface ProgressListener {
        /**
         * @param progress 当次载入进度
         * @param allReady 所有动画播放准备完成
         */
        void onProgress(float progress, boolean allReady);
    }

    /**
     * keyUp consults these before its built-in keys, and returning true consumes the key.
     */
    public interface BackKeyListener {
        boolean handleBackKey(int keycode);
    }

    public void onExit() {}

    @Override
    public void destroy() {
        if (disposed) return;
        disposed = true;

        if (unnamed.Platform.input.getTarget() == this) unnamed.Platform.input.setTarget(null);
        // dispose runs super.dispose and then releaseScene, so onExit and manager disposal happen
        // before the listeners and the stage are dropped.
        dispose();
        keyListeners = null;
        backKeyListeners = null;
        keyHandlers = null;

        overlay.detach(this);
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (instance == this) instance = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        releaseScene();
    }
    // endregion

    // region ── 更新（帧循环） ──

    @Override
    public void update(float delta) {
        // Runs in the order tweens, updaters, overlay, all with the clamped delta from
        // updateFrame.
        tweens.update(delta);
        updaters.update(delta);
        overlay.update(delta);
    }

    /**
     * Frames after destroy are ignored.
     */
    public void updateFrame() {
        if (disposed) return;

        lastFrameTime = System.currentTimeMillis();
        float delta = unnamed.Platform.graphics.getDeltaTime();

        elapsedTime += delta;
        // Clamped after being added to elapsedTime: a 0.2 s hitch advances animations by only 0.05
        // s while elapsedTime grows by 0.2.
        if (delta > 0.05f) delta = 0.05f;

        inputRouter.update(this);
        if (pauseState > 0) update(delta);

        // Layout is validated before stage.begin so the frame draws the current sizes, including a
        // page just added with layoutDirty set.
        validate();
        stage.begin();

        if (visible) draw(stage);
        stage.end();
    }
    // endregion

    // region ── 场景系统 ──

    private String languageCode = "en";

    private SceneData sceneData;

    protected void applySceneData(SceneData data) {
        sceneData = data;
        reloadResources();
        // The input target is set only after resources are built, because keyUp and keyDown ignore
        // events while assets is null.
        unnamed.Platform.input.setTarget(this);
    }

    /**
     * The texts are written on activeScene, which the constructor points at this instance.
     * setupViewport must run before applySceneData, because the first page is sized from getWidth
     * and getHeight when it is created.
     */
    public void initFromScene(SceneData data) {
        activeScene.fallbackText = data.title;
        activeScene.commonTexts = data.localeTexts;
        // DefaultPass is always the first pass, followed by the data's passes in array order.
        stage.addPass(new DefaultPass());
        for (int i = 0, end = data.actions.size; i < end; ++i)
            stage.addPass(data.actions.get(i).create());

        setupViewport();
        applySceneData(data);
        validate();
        onInitialized();
    }

    public void setupViewport() {
        // The design size is 540 by 960 in auto mode, without fixed scaling, so the scene ends up
        // with scale 1 and a world size derived from the screen.
        ScreenConfig config = createScreenConfig("auto", 540, 960, false);

        viewport.setWorldSize(config.scaledWidth, config.scaledHeight);
        viewport.update(config.width, config.height, true);
        stage.setProjection(viewport.getCamera().combined);
        viewport.getCamera().update();

        // The scene's own size is the view size, which matches the world size when fixed scaling
        // is off.
        setSize(config.viewWidth, config.viewHeight);
        setScale(config.scale);
    }

    /**
     * Every field starts at the 540 by 960 design size; buildScreenConfig overwrites all of them.
     */
    private static class ScreenConfig {
        int designWidth = 540, designHeight = 960;
        int width = 540, height = 960;
        int scaledWidth = 540, scaledHeight = 960;
        int viewWidth = 540, viewHeight = 960;
        float scale = 1, maxScale = 2;
    }

    /**
     * Language metadata is loaded first. Animator entries and asset definitions are then rebuilt
     * from sceneData, so a reload after releaseScene starts with fresh managers. When the start
     * layout reports allReady, a null or empty startSpine shows defaultRenderer; otherwise the
     * named asset is shown.
     */
    public void reloadResources() {
        loadLanguageMeta();

        animator = new Animator();
        for (int i = 0, end = sceneData.animations.size; i < end; ++i) {
            Animator.Entry anim = sceneData.animations.get(i).create();
            animator.add(anim);
        }

        assets = new AssetRegistry(this);
        for (com.badlogic.gdx.utils.ObjectMap.Entry<String, AssetRegistry.Definition> entry : sceneData.assets.entries())
            assets.register(entry.key, entry.value);

        loadLayout(sceneData.startLayout, (progress, allReady) -> {
            if (allReady) {
                if (sceneData.startSpine == null || sceneData.startSpine.isEmpty())
                    switchScreen(sceneData.defaultRenderer);
                else showRenderer(sceneData.startSpine);
            }
        });
    }
    // endregion

    private static ScreenConfig buildScreenConfig(String mode, float screenW, float screenH, float designW, float designH, boolean useFixedScale) {
        float scaledW, scaledH, scaledViewW, scaledViewH, scale;

        // The world stays at screen pixels, and the scene scale enlarges the design view. For
        // example, fixed_height on a 1080 by 1920 screen with design 540 by 960 gives scale 2 and
        // a view of 1080*960/1920 = 540 by 960.
        if (useFixedScale) {
            if (mode.equals("fixed_height")) {
                scale = screenH / designH;
                scaledW = screenW;
                scaledH = screenH;
                scaledViewW = screenW * designH / screenH;
                scaledViewH = designH;
            } else if (mode.equals("fixed_width")) {
                scale = screenW / designW;
                scaledW = screenW;
                scaledH = screenH;
                scaledViewH = screenH * designW / screenW;
                scaledViewW = designW;
            } else {
                // Any mode other than fixed_height or fixed_width uses the plain design size at
                // scale 1.
                scaledW = screenW;
                scaledH = screenH;
                scaledViewW = designW;
                scaledViewH = designH;
                scale = 1;
            }
        } else {
            // The world is the screen shrunk by the ratio. For example, fixed_width on a 900 by
            // 2000 screen with design 540 by 960 gives ratio 900/540 ≈ 1.667 and a world of 540 by
            // 1200.
            float ratio = mode.equals("fixed_height") ? screenH / designH :
                    mode.equals("fixed_width") ? screenW / designW : 1;

            scaledW = screenW / ratio;
            scaledH = screenH / ratio;
            scaledViewW = scaledW;
            scaledViewH = scaledH;
            scale = 1;
        }

        ScreenConfig config = new ScreenConfig();
        config.designWidth = (int)designW;
        config.designHeight = (int)designH;
        config.width = (int)screenW;
        config.height = (int)screenH;
        // The int casts truncate toward zero, so a computed width of 648.9 becomes 648.
        config.scaledWidth = (int)scaledW;
        config.scaledHeight = (int)scaledH;
        config.viewWidth = (int)scaledViewW;
        config.viewHeight = (int)scaledViewH;
        config.scale = scale;
        config.maxScale = 2;
        return config;
    }

    /**
     * Reads the current screen size on every call, so reloadScene picks up a changed window size.
     */
    public static ScreenConfig createScreenConfig(String mode, int designWidth, int designHeight, boolean useFixedScale) {
        float screenW = unnamed.Platform.graphics.getWidth();
        float screenH = unnamed.Platform.graphics.getHeight();
        float designW = designWidth;
        float designH = designHeight;

        if (mode.equals("auto")) {
            // For example, a 900 by 2000 screen gives 960*900/2000 = 432 < 540, so fixed_width. A
            // 1080 by 1920 screen gives exactly 540, which is not less, so fixed_height.
            mode = designH * screenW / screenH < designW ? "fixed_width" : "fixed_height";
        } else {
            // Any mode other than "auto" is treated as fixed_height.
            mode = "fixed_height";
        }

        return buildScreenConfig(mode, screenW, screenH, designW, designH, useFixedScale);
    }

    // region ── 资源加载 ──

    public void showRenderer(String spineName) {
        // The asset name is resolved through assets.createObject only when the switch actually
        // runs, and the result is cast to Page.
        switchScreenDelayed(() -> (Page) assets.createObject(spineName), 0, null);
    }

    public void showRendererAt(String layoutName, float delay, RendererCallback callback) {
        switchScreenDelayed(() -> (Page) assets.createObject(layoutName), delay, callback);
    }

    public void switchScreen(RendererFactory factory) {
        switchScreenDelayed(factory, 0, null);
    }

    /**
     * After the delay, the old page is destroyed immediately, while creation of the new one is
     * deferred through a zero-delay tween call. The new page is sized to the scene before being
     * added, and layoutDirty makes the next validate lay it out. The callback runs last, with the
     * ready page.
     */
    public void switchScreenDelayed(RendererFactory factory, float delay, RendererCallback callback) {
        addTask(TaskFactory.delay(delay, task -> {
            if (currentPage != null) {
                currentPage.destroy();
                currentPage = null;
            }
            tweens.delayedCall(0, () -> {
                Page renderer = currentPage = factory.createRenderer();
                currentPage.setSize(getWidth(), getHeight());
                addChild(currentPage);
                layoutDirty = true;
                if (callback != null) callback.onRendererReady(renderer);
            });
        }));
    }

    public interface RendererFactory {
        Page createRenderer();
    }
    // endregion

    // region ── 输入事件 ──

    public interface KeyListener {
        boolean handleInputKey(int keycode);
    }

    /**
     * Created lazily; destroy nulls it, and a later add recreates it.
     */
    private com.badlogic.gdx.utils.Array<KeyListener> keyListeners;

    /**
     * Returns the same listener it was given.
     */
    public Scene.KeyListener addKeyListener(Scene.KeyListener listener) {
        if (keyListeners == null) keyListeners = new com.badlogic.gdx.utils.Array<>(KeyListener.class);
        keyListeners.add(listener);
        return listener;
    }

    private com.badlogic.gdx.utils.Array<BackKeyListener> backKeyListeners;

    public BackKeyListener addBackKeyListener(BackKeyListener listener) {
        if (backKeyListeners == null) backKeyListeners = new com.badlogic.gdx.utils.Array<>(BackKeyListener.class);
        backKeyListeners.add(listener);
        return listener;
    }

    public void removeBackKeyListener(BackKeyListener listener) {
        if (backKeyListeners != null) {
            backKeyListeners.removeValue(listener, true);
        }
    }

    public interface KeyHandler {
        boolean handleKey(int keycode);
    }

    private com.badlogic.gdx.utils.Array<KeyHandler> keyHandlers;

    public KeyHandler addKeyHandler(KeyHandler handler) {
        if (keyHandlers == null) keyHandlers = new com.badlogic.gdx.utils.Array<>(KeyHandler.class);
        keyHandlers.add(handler);
        return handler;
    }

    public void removeKeyHandler(KeyHandler handler) {
        if (keyHandlers != null) keyHandlers.removeValue(handler, true);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Keys are ignored before resources exist and after releaseScene.
        if (disposed || assets == null) return false;

        if (backKeyListeners != null) {
            for (int i = 0; i < backKeyListeners.size; i++) {
                // Listeners are asked in insertion order, and the first true result skips the
                // built-in key handling below.
                if (backKeyListeners.items[i].handleBackKey(keycode))
                    return true;
            }
        }

        switch (keycode) {
            case 131:
                unnamed.Platform.app.exit();
                break;
            case 44:
                // 单步：恢复更新一帧后再次暂停
                if (pauseState <= 0) pauseState = 1;
                addTask(TaskFactory.run(task -> pauseState = 0));
                break;
            case 48:
                // Toggles between paused (0) and running (1).
                pauseState = pauseState > 0 ? 0 : 1;
                break;
            case 248:
                // Rebuilds the scene from the same sceneData.
                reloadScene();
                break;
        }

        // Reports false even when a built-in key acted.
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The first listener that returns true ends the loop.
        if (disposed || assets == null) return false;
        if (keyListeners != null) {
            for (int i = 0; i < keyListeners.size; i++) {
                if (keyListeners.items[i].handleInputKey(keycode))
                    return true;
            }
        }
        // Returns true whether or not any listener handled the key.
        return true;
    }

    /**
     * The page is destroyed and children are removed before releaseScene, so onExit runs on an
     * emptied scene. Because started is cleared, onStart fires again after the reload, and
     * setupViewport runs last to re-read the screen size.
     */
    public void reloadScene() {
        if (currentPage != null) {
            currentPage.destroy();
            currentPage = null;
        }
        removeChildren();
        releaseScene();
        reloadResources();
        setupViewport();
    }

    @Override
    public boolean scrolled(int amount) {
        if (keyHandlers != null) {
            for (int i = 0; i < keyHandlers.size; i++)
                keyHandlers.items[i].handleKey(-amount);
        }
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int finger, int action) {
        if (disposed) return false;
        // The viewport is passed along so the router can convert screen coordinates.
        return inputRouter.touchDown(viewport, this, x, y, finger, action);
    }

    @Override
    public boolean touchUp(int x, int y, int finger, int action) {
        if (disposed) return false;
        return inputRouter.touchUp(viewport, this, x, y, finger, action);
    }

    @Override
    public boolean touchDragged(int x, int y, int finger) {
        if (disposed) return false;
        return inputRouter.touchDragged(viewport, this, x, y, finger);
    }
    // endregion

    /** 当前渲染页 */
    public Page getCurrentPage() { return currentPage; }

    @Override
    protected void onSizeChanged() {
        // The current page follows the scene size before the base class reacts to the change.
        if (currentPage != null) currentPage.setSize(getWidth(), getHeight());
        super.onSizeChanged();
    }

    public void resetInput() {
        inputRouter.reset(this);
    }

    public interface RendererCallback {
        void onRendererReady(Page renderer);
    }

    /**
     * One text metadata record: mode, string properties from the metadata columns, and optional
     * sub-entries keyed by text index.
     */
    public static class TextEntry {
        public int mode;
        public com.badlogic.gdx.utils.ObjectMap<String,String> properties = new com.badlogic.gdx.utils.ObjectMap<>();
        public com.badlogic.gdx.utils.IntMap<TextEntry> textsByIndex = null;
    }

    /**
     * Consumed by loadLayout. When finished is true, loading completes synchronously, and
     * startOnLoad decides whether onStart fires.
     */
    public static class SceneInfo {
        public boolean finished = false;
        public boolean startOnLoad = true;
        public com.badlogic.gdx.utils.Array<String> hideNames = new com.badlogic.gdx.utils.Array<>(String.class);
        public com.badlogic.gdx.utils.Array<String> layerNames = new com.badlogic.gdx.utils.Array<>(String.class);
        public com.badlogic.gdx.utils.Array<String> showNames = new com.badlogic.gdx.utils.Array<>(String.class);
        public com.badlogic.gdx.utils.Array<String> spineNames = new com.badlogic.gdx.utils.Array<>(String.class);
        public com.badlogic.gdx.utils.Array<String> removeNames = new com.badlogic.gdx.utils.Array<>(String.class);
        public com.badlogic.gdx.utils.Array<String> skipNames = new com.badlogic.gdx.utils.Array<>(String.class);
    }

    /**
     * Everything initFromScene and reloadResources need to build a scene.
     */
    public static class SceneData {
        public String title;
        public RendererFactory defaultRenderer;
        public String startSpine;
        public String startLayout;
        public com.badlogic.gdx.utils.ObjectMap<String, String> localeTexts = new com.badlogic.gdx.utils.ObjectMap<>();
        public com.badlogic.gdx.utils.ObjectMap<String, SceneInfo> layers = new com.badlogic.gdx.utils.ObjectMap<>();
        public com.badlogic.gdx.utils.Array<Animator.EntryFactory> animations = new com.badlogic.gdx.utils.Array<>();
        public com.badlogic.gdx.utils.Array<RenderContext.PassFactory> actions = new com.badlogic.gdx.utils.Array<>();
        public com.badlogic.gdx.utils.ObjectMap<String, AssetRegistry.Definition> assets = new com.badlogic.gdx.utils.ObjectMap<>();
    }

    /**
     * Maps a text id to a map from language code to text, read from LanguageCommonMeta.json.
     */
    public com.badlogic.gdx.utils.ObjectMap<String, com.badlogic.gdx.utils.ObjectMap<String, String>> localizedTexts;
    /**
     * Maps a package key to entry names and their TextEntry, read from LanguageMeta.json.
     */
    public com.badlogic.gdx.utils.ObjectMap<String, com.badlogic.gdx.utils.ObjectMap<String, TextEntry>> textMeta;
    /**
     * Maps a language code to the scene title text, used by getLocalizedText.
     */
    public com.badlogic.gdx.utils.ObjectMap<String, String> commonTexts;

    public void loadLanguageMeta() {
        // 语言索引表
        unnamed.ResourceFile metaFile = unnamed.Platform.files.internal("res/jsonmeta/LanguageMeta.json");
        // If the index file is missing, existing metadata is kept (or an empty map is created) and
        // the common texts file is not read.
        if (!metaFile.exists()) {
            if (textMeta == null) textMeta = new com.badlogic.gdx.utils.ObjectMap<>();
            return;
        }

        com.badlogic.gdx.utils.ObjectMap<String, com.badlogic.gdx.utils.ObjectMap<String, TextEntry>> fullMeta = new com.badlogic.gdx.utils.ObjectMap<>();

        for (com.badlogic.gdx.utils.JsonValue row = new com.badlogic.gdx.utils.JsonReader().parse(metaFile).child; row != null; row = row.next) {
            String[] parts = row.getString("key").split("-");
            if (!parts[0].startsWith("ui"))
                parts[0] = "ui://" + parts[0];

            com.badlogic.gdx.utils.ObjectMap<String, TextEntry> pkgEntries = fullMeta.get(parts[0]);
            if (pkgEntries == null) fullMeta.put(parts[0], pkgEntries = new com.badlogic.gdx.utils.ObjectMap<>());

            String name = row.getString("name");
            TextEntry entry = pkgEntries.get(name);
            // Rows with the same package and name share one entry, and later property values
            // overwrite earlier ones.
            if (entry == null) pkgEntries.put(name, entry = new TextEntry());

            if (parts.length >= 3 && parts[2].startsWith("texts")) {
                // 跳过 "texts" 及其后的分隔符
                String indexStr = parts[2].substring(6, parts[2].length());
                if (entry.textsByIndex == null) entry.textsByIndex = new com.badlogic.gdx.utils.IntMap<>();
                TextEntry textEntry = new TextEntry();
                entry.textsByIndex.put(Integer.parseInt(indexStr), textEntry);
                entry = textEntry;
            }

            for (com.badlogic.gdx.utils.JsonValue cell = row.child; cell != null; cell = cell.next) {
                switch (cell.name) {
                    case "name":
                        break;
                    case "key":
                        break;
                    case "mode":
                        entry.mode = 1;
                        break;
                    default:
                        // Each cell other than name, key and mode is copied into properties as a
                        // string.
                        entry.properties.put(cell.name, cell.asString());
                        break;
                }
            }
        }

        // The whole map is replaced, so entries from an earlier load do not survive.
        textMeta = fullMeta;
        metaFile = unnamed.Platform.files.internal("res/jsonmeta/LanguageCommonMeta.json");
        if (metaFile.exists()) {
            com.badlogic.gdx.utils.JsonValue data = new com.badlogic.gdx.utils.JsonReader().parse(metaFile);
            com.badlogic.gdx.utils.ObjectMap<String, com.badlogic.gdx.utils.ObjectMap<String, String>> localeMap = new com.badlogic.gdx.utils.ObjectMap<>();

            // Each top-level child is a text id whose children map a language name to a string.
            for (com.badlogic.gdx.utils.JsonValue textData = data.child; textData != null; textData = textData.next) {
                com.badlogic.gdx.utils.ObjectMap<String, String> langMap = new com.badlogic.gdx.utils.ObjectMap<>();
                for (com.badlogic.gdx.utils.JsonValue lang = textData.child; lang != null; lang = lang.next) {
                    langMap.put(lang.name, lang.asString());
                }
                localeMap.put(textData.name, langMap);
            }

            localizedTexts = localeMap;
        }
    }

    public void setLanguage(String language) {
        // Listeners are notified only when the code actually changes, so setting the same language
        // again does nothing.
        if (languageCode == null || !languageCode.equals(language)) {
            languageCode = language;
            localeListeners.dispatch();
        }
    }

    public String getLanguageCode() { return languageCode; }

    public String getLocalizedText() {
        // commonTexts must already be set, which initFromScene does.
        String text = commonTexts.get(languageCode);
        return text != null ? text : fallbackText;
    }

    @Override
    public boolean keyTyped(char character) { return true; }

    @Override
    public boolean mouseMoved(int screenX, int screenY) { return false; }
}
