package com.spine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.GAssetManager;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * The "spine" asset type of GAssetManager.loadWith. A name is "X.skel" or "X.json", optionally with
 * a load scale in brackets ("tubo.skel[0.2]"). The file is read from res/spine/X.skel (or .json)
 * with its atlas res/spine/X.atlas; the SkeletonData is then available under the base name "X".
 * Skeleton files are Spine 3.8 JSON text whatever their extension, so both are read with
 * SkeletonJson.
 */
public class SpineAsset implements GAssetManager.IAsset {
    /** Folder that bare skeleton names resolve in. */
    public static final String ROOT = "res/spine/";

    private AssetManager m_manager;
    // base name -> skeleton file path queued in the libGDX manager
    private final ObjectMap<String, String> m_paths = new ObjectMap<>();

    @Override
    public String getType() {
        return "spine";
    }

    /**
     * Queues the skeleton (and through it the atlas) in the libGDX manager, so both count in the
     * loading progress.
     */
    @Override
    public void load(GAssetManager manager, String path) {
        m_manager = manager.getManager();
        m_manager.setLoader(SkeletonData.class, new Loader(m_manager.getFileHandleResolver()));

        float scale = 1;
        int bracket = path.indexOf('[');
        if (bracket >= 0) {
            scale = Float.parseFloat(path.substring(bracket + 1, path.indexOf(']', bracket)));
            path = path.substring(0, bracket);
        }
        String name = path.substring(0, path.lastIndexOf('.'));
        String file = ROOT + path;

        Parameter param = new Parameter();
        param.atlas = ROOT + name + ".atlas";
        param.scale = scale;
        m_manager.load(file, SkeletonData.class, param);
        m_paths.put(name, file);
    }

    /**
     * The SkeletonData loaded under the base name, or null if it is unknown or not loaded yet.
     */
    @Override
    public Object get(String name) {
        String file = m_paths.get(name);
        if (file == null || !m_manager.isLoaded(file, SkeletonData.class)) {
            return null;
        }
        return m_manager.get(file, SkeletonData.class);
    }

    /**
     * The loaded data belongs to the libGDX manager, which GAssetManager disposes itself.
     */
    @Override
    public void dispose() {
        m_paths.clear();
        m_manager = null;
    }

    public static class Parameter extends AssetLoaderParameters<SkeletonData> {
        public String atlas;
        public float scale = 1;
    }

    /**
     * Loads a Spine 3.8 JSON skeleton after its atlas, which is a dependency.
     */
    public static class Loader extends AsynchronousAssetLoader<SkeletonData, Parameter> {
        private SkeletonData m_data;

        public Loader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter param) {
            Array<AssetDescriptor> deps = new Array<>();
            deps.add(new AssetDescriptor<>(param.atlas, TextureAtlas.class));
            return deps;
        }

        @Override
        public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter param) {
            SkeletonJson json = new SkeletonJson(manager.get(param.atlas, TextureAtlas.class));
            json.setScale(param.scale);
            m_data = json.readSkeletonData(file);
        }

        @Override
        public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, Parameter param) {
            SkeletonData data = m_data;
            m_data = null;
            return data;
        }
    }
}
