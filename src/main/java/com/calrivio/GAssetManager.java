package com.calrivio;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Loads the game's assets through a libGDX AssetManager (internal files). Textures get Linear
 * filtering; particles use ParticleConfig.Loader; other types (e.g. "spine") are handled by the
 * plug-in IAssets given to addAssetMakes.
 */
public class GAssetManager {
    /**
     * A plug-in asset type, reached through loadWith(getType(), path) and get(path, type).
     */
    public interface IAsset {
        /** The type given to loadWith, e.g. "spine". */
        String getType();

        /** Queues the asset in manager.getManager() (so it counts in the progress), or loads it now. */
        void load(GAssetManager manager, String path);

        /** The loaded object under that name, or null. */
        Object get(String name);

        void dispose();
    }

    public interface IAssetLoaderFactroy {
        IAsset create();
    }

    private final AssetManager m_manager;
    private final Array<IAsset> m_assets = new Array<>(IAsset.class);
    private final TextureLoader.TextureParameter m_textureParameter = new TextureLoader.TextureParameter();

    public GAssetManager() {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        m_manager = new AssetManager(resolver);
        m_manager.setLoader(ParticleConfig.class, new ParticleConfig.Loader(resolver));
        m_textureParameter.minFilter = Texture.TextureFilter.Linear;
        m_textureParameter.magFilter = Texture.TextureFilter.Linear;
    }

    public AssetManager getManager() {
        return m_manager;
    }

    public void addAssetMakes(IAsset asset) {
        m_assets.add(asset);
    }

    public void loadTexture(String path) {
        m_manager.load(path, Texture.class, m_textureParameter);
    }

    public void loadSound(String path) {
        m_manager.load(path, Sound.class);
    }

    public void loadMusic(String path) {
        m_manager.load(path, Music.class);
    }

    public void loadParticle(String path) {
        m_manager.load(path, ParticleConfig.class);
    }

    /**
     * Hands the path to the plug-in registered for type.
     */
    public void loadWith(String type, String path) {
        for (int i = 0; i < m_assets.size; i++) {
            IAsset asset = m_assets.items[i];
            if (asset.getType().equals(type)) {
                asset.load(this, path);
                return;
            }
        }
        throw new GdxRuntimeException("no asset type: " + type);
    }

    /**
     * Advances loading by one step. True only once everything queued is loaded, which is when
     * getProgress() reaches 1.
     */
    public boolean update() {
        return m_manager.update() && getProgress() >= 1;
    }

    /**
     * 1 only when nothing is left to load; below 1 (at most 0.99) until then.
     */
    public float getProgress() {
        if (m_manager.isFinished())
            return 1;
        return Math.min(m_manager.getProgress(), 0.99f);
    }

    public void finishLoading() {
        m_manager.finishLoading();
    }

    /**
     * The asset loaded under path: from the libGDX manager first, then from each plug-in. Null
     * when it is not loaded.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String path, Class<T> type) {
        if (m_manager.isLoaded(path, type))
            return m_manager.get(path, type);
        for (int i = 0; i < m_assets.size; i++) {
            Object object = m_assets.items[i].get(path);
            if (object != null)
                return (T) object;
        }
        return null;
    }

    public void dispose() {
        m_manager.dispose();
        for (int i = 0; i < m_assets.size; i++) {
            m_assets.items[i].dispose();
        }
        m_assets.clear();
    }
}
