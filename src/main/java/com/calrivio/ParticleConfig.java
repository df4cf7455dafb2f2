/*
 * Turns a Cocos2d particle .plist into a ParticleConfig and gets it a texture through libGDX's
 * AssetManager. readPlist flattens the top-level dict into key-to-text pairs, and parse reads each
 * field from that map with num or readColor, falling back to a default when a key is missing or
 * blank. Loader follows the AssetManager's order: getDependencies asks for the texture file when
 * it exists beside the .plist, loadAsync parses and, lacking that file, decodes the embedded image
 * into a Pixmap, and loadSync builds or fetches the Texture. dispose frees only a texture the
 * config built itself.
 */
package com.calrivio;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Emitter settings of a Cocos2d particle .plist (an XML property list). Values keep the file's
 * units and its y-up axis; GParticle turns them into the engine's y-down space. The texture comes
 * from textureFileName (beside the .plist) or, when that file is missing, from textureImageData.
 */
public class ParticleConfig implements Disposable {
    public static final int EMITTER_GRAVITY = 0;
    public static final int EMITTER_RADIUS = 1;
    /** positionType: particles stay where they were emitted (free) or move with the emitter. */
    public static final int POSITION_FREE = 0;

    public int maxParticles;
    /** Seconds of emission; -1 emits forever. */
    public float duration;
    /**
     * Holds the file's integer unchecked; EMITTER_GRAVITY is the default when the key is missing.
     */
    public int emitterType;
    public int positionType;

    public float angle, angleVariance;
    public float particleLifespan, particleLifespanVariance;
    public float sourcePositionVariancex, sourcePositionVariancey;

    public float startParticleSize, startParticleSizeVariance;
    /** -1 keeps the start size. */
    public float finishParticleSize, finishParticleSizeVariance;
    public float rotationStart, rotationStartVariance, rotationEnd, rotationEndVariance;

    /** r, g, b, a in 0..1. */
    public final float[] startColor = new float[4];
    public final float[] startColorVariance = new float[4];
    public final float[] finishColor = new float[4];
    public final float[] finishColorVariance = new float[4];

    public int blendFuncSource, blendFuncDestination;

    // gravity emitter
    public float speed, speedVariance;
    public float gravityx, gravityy;
    public float radialAcceleration, radialAccelVariance;
    public float tangentialAcceleration, tangentialAccelVariance;

    // radius emitter
    public float maxRadius, maxRadiusVariance;
    public float minRadius, minRadiusVariance;
    public float rotatePerSecond, rotatePerSecondVariance;

    public String textureFileName;
    public String textureImageData;

    /**
     * Set only by Loader.loadSync; parse leaves it null, so a config from parse alone has no
     * texture.
     */
    public Texture texture;
    /** True when the texture was made from textureImageData, so this config disposes it. */
    boolean m_ownsTexture;

    /**
     * Reads the emitter settings; the texture is left for the loader.
     */
    public static ParticleConfig parse(FileHandle file) {
        // Booleans arrive as "1" or "0", so num parses them like any other number.
        ObjectMap<String, String> map = readPlist(file.readString("UTF-8"));
        ParticleConfig c = new ParticleConfig();
        // The (int) casts truncate toward zero, so a stored 2.9 becomes 2.
        c.maxParticles = (int) num(map, "maxParticles", 0);
        c.duration = num(map, "duration", -1);
        c.emitterType = (int) num(map, "emitterType", EMITTER_GRAVITY);
        c.positionType = (int) num(map, "positionType", POSITION_FREE);

        c.angle = num(map, "angle", 0);
        c.angleVariance = num(map, "angleVariance", 0);
        c.particleLifespan = num(map, "particleLifespan", 1);
        c.particleLifespanVariance = num(map, "particleLifespanVariance", 0);
        c.sourcePositionVariancex = num(map, "sourcePositionVariancex", 0);
        c.sourcePositionVariancey = num(map, "sourcePositionVariancey", 0);

        c.startParticleSize = num(map, "startParticleSize", 0);
        c.startParticleSizeVariance = num(map, "startParticleSizeVariance", 0);
        c.finishParticleSize = num(map, "finishParticleSize", -1);
        c.finishParticleSizeVariance = num(map, "finishParticleSizeVariance", 0);
        c.rotationStart = num(map, "rotationStart", 0);
        c.rotationStartVariance = num(map, "rotationStartVariance", 0);
        c.rotationEnd = num(map, "rotationEnd", 0);
        c.rotationEndVariance = num(map, "rotationEndVariance", 0);

        // Each colour reads four keys, from startColorRed to startColorAlpha; a missing component
        // is 0, so a colour without an Alpha key is fully transparent.
        readColor(map, "startColor", c.startColor);
        readColor(map, "startColorVariance", c.startColorVariance);
        readColor(map, "finishColor", c.finishColor);
        readColor(map, "finishColorVariance", c.finishColorVariance);

        // Missing blend keys fall back to these fixed values rather than to 0.
        c.blendFuncSource = (int) num(map, "blendFuncSource", 770);
        c.blendFuncDestination = (int) num(map, "blendFuncDestination", 771);

        c.speed = num(map, "speed", 0);
        c.speedVariance = num(map, "speedVariance", 0);
        c.gravityx = num(map, "gravityx", 0);
        c.gravityy = num(map, "gravityy", 0);
        c.radialAcceleration = num(map, "radialAcceleration", 0);
        c.radialAccelVariance = num(map, "radialAccelVariance", 0);
        c.tangentialAcceleration = num(map, "tangentialAcceleration", 0);
        c.tangentialAccelVariance = num(map, "tangentialAccelVariance", 0);

        c.maxRadius = num(map, "maxRadius", 0);
        c.maxRadiusVariance = num(map, "maxRadiusVariance", 0);
        c.minRadius = num(map, "minRadius", 0);
        c.minRadiusVariance = num(map, "minRadiusVariance", 0);
        c.rotatePerSecond = num(map, "rotatePerSecond", 0);
        c.rotatePerSecondVariance = num(map, "rotatePerSecondVariance", 0);

        c.textureFileName = map.get("textureFileName");
        c.textureImageData = map.get("textureImageData");
        // An empty file name becomes null, so hasTextureFile is false and the loader turns to the
        // embedded image instead of resolving the .plist's own folder.
        if (c.textureFileName != null && c.textureFileName.isEmpty())
            c.textureFileName = null;
        // Whitespace-only image data counts as none, so a file with neither a name nor data fails
        // in loadAsync rather than decoding nothing.
        if (c.textureImageData != null && c.textureImageData.trim().isEmpty())
            c.textureImageData = null;
        return c;
    }

    /**
     * The top-level dict as key to text; true/false become "1"/"0".
     */
    static ObjectMap<String, String> readPlist(String xml) {
        // A bare <dict> root is read directly; otherwise the first dict child of the root is used.
        XmlReader.Element root = new XmlReader().parse(xml);
        XmlReader.Element dict = root.getName().equals("dict") ? root : root.getChildByName("dict");
        ObjectMap<String, String> map = new ObjectMap<>();
        String key = null;
        // Children alternate key and value; each value is stored under the latest key, which is
        // then cleared. A value with no pending key is skipped, and a key followed directly by
        // another key is dropped: <key>a</key><key>b</key><real>2</real> stores only b=2.
        for (int i = 0; i < dict.getChildCount(); i++) {
            XmlReader.Element e = dict.getChild(i);
            String name = e.getName();
            if (name.equals("key")) {
                key = e.getText();
            } else if (key != null) {
                String value;
                if (name.equals("true"))
                    value = "1";
                else if (name.equals("false"))
                    value = "0";
                else
                    value = e.getText() == null ? "" : e.getText();
                map.put(key, value);
                key = null;
            }
        }
        return map;
    }

    private static float num(ObjectMap<String, String> map, String key, float def) {
        String s = map.get(key);
        // Blank or missing text gives the default; text that is not a number makes
        // Float.parseFloat throw NumberFormatException, which parse does not catch.
        if (s == null || s.trim().isEmpty())
            return def;
        return Float.parseFloat(s.trim());
    }

    private static void readColor(ObjectMap<String, String> map, String prefix, float[] out) {
        out[0] = num(map, prefix + "Red", 0);
        out[1] = num(map, prefix + "Green", 0);
        out[2] = num(map, prefix + "Blue", 0);
        out[3] = num(map, prefix + "Alpha", 0);
    }

    /**
     * The image bytes of textureImageData: base64, then gzip or zlib unpacked when so packed.
     */
    static byte[] decodeImageData(String data) {
        // decodeLines skips line breaks, so data wrapped over many lines decodes as one block.
        byte[] bytes = Base64Coder.decodeLines(data);
        InputStream in = null;
        // The first bytes tell the packing: a gzip stream starts 0x1F 0x8B, and a zlib stream with
        // the usual settings starts 0x78. Anything else is returned exactly as decoded.
        if (bytes.length > 2 && (bytes[0] & 0xFF) == 0x1F && (bytes[1] & 0xFF) == 0x8B) {
            // The GZIPInputStream constructor reads the gzip header at once, so a bad header fails
            // here.
            try {
                in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            } catch (IOException e) {
                throw new GdxRuntimeException("bad textureImageData", e);
            }
        } else if (bytes.length > 2 && (bytes[0] & 0xFF) == 0x78) {
            in = new InflaterInputStream(new ByteArrayInputStream(bytes));
        }
        if (in == null)
            return bytes;
        try {
            return StreamUtils.copyStreamToByteArray(in);
        } catch (IOException e) {
            throw new GdxRuntimeException("bad textureImageData", e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    @Override
    public void dispose() {
        // A texture fetched from the AssetManager belongs to the manager and is left alone; the
        // reference is dropped either way.
        if (m_ownsTexture && texture != null)
            texture.dispose();
        texture = null;
    }

    /**
     * libGDX loader: the .plist is read off the render thread; a texture file beside it is a
     * dependency (linear filtering), an embedded image becomes a texture on the render thread.
     */
    public static class Loader extends AsynchronousAssetLoader<ParticleConfig, AssetLoaderParameters<ParticleConfig>> {
        /**
         * Carry one asset's state from loadAsync to loadSync; loadSync clears both.
         */
        private ParticleConfig m_config;
        private Pixmap m_pixmap;

        public Loader(FileHandleResolver resolver) {
            super(resolver);
        }

        /**
         * Resolves the texture name against the .plist's folder: "fx/fire.plist" with "fire.png"
         * gives "fx/fire.png". With no slash, the name is used as is.
         */
        private static String texturePath(String fileName, String textureFileName) {
            int slash = fileName.lastIndexOf('/');
            return slash < 0 ? textureFileName : fileName.substring(0, slash + 1) + textureFileName;
        }

        private boolean hasTextureFile(String fileName, ParticleConfig config) {
            // A named file that does not exist falls back to the embedded image, just like a
            // missing name.
            return config.textureFileName != null && resolve(texturePath(fileName, config.textureFileName)).exists();
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                AssetLoaderParameters<ParticleConfig> parameter) {
            // Parses the .plist only to learn the texture name; loadAsync parses it again.
            ParticleConfig config = parse(file);
            if (!hasTextureFile(fileName, config))
                return null;
            TextureLoader.TextureParameter tp = new TextureLoader.TextureParameter();
            tp.minFilter = Texture.TextureFilter.Linear;
            tp.magFilter = Texture.TextureFilter.Linear;
            Array<AssetDescriptor> deps = new Array<>();
            deps.add(new AssetDescriptor<>(texturePath(fileName, config.textureFileName), Texture.class, tp));
            return deps;
        }

        @Override
        public void loadAsync(AssetManager manager, String fileName, FileHandle file,
                AssetLoaderParameters<ParticleConfig> parameter) {
            m_config = parse(file);
            m_pixmap = null;
            // Same test as getDependencies, so the texture file and the embedded image are never
            // both used.
            if (!hasTextureFile(fileName, m_config)) {
                if (m_config.textureImageData == null)
                    throw new GdxRuntimeException("particle has no texture: " + fileName);
                byte[] image = decodeImageData(m_config.textureImageData);
                // Decoding to a Pixmap needs no GL context, so it happens off the render thread;
                // the GL texture waits for loadSync.
                m_pixmap = new Pixmap(image, 0, image.length);
            }
        }

        @Override
        public ParticleConfig loadSync(AssetManager manager, String fileName, FileHandle file,
                AssetLoaderParameters<ParticleConfig> parameter) {
            ParticleConfig config = m_config;
            m_config = null;
            if (m_pixmap != null) {
                // Creating a Texture uploads to the GPU and must run on the render thread.
                config.texture = new Texture(m_pixmap);
                config.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                config.m_ownsTexture = true;
                // The pixels now live in the texture, so the Pixmap is freed at once.
                m_pixmap.dispose();
                m_pixmap = null;
            } else {
                // The dependency queued by getDependencies has been loaded by now and is owned by
                // the AssetManager, so m_ownsTexture stays false.
                config.texture = manager.get(texturePath(fileName, config.textureFileName), Texture.class);
            }
            // The image data is no longer needed once the texture exists.
            config.textureImageData = null;
            return config;
        }
    }
}
