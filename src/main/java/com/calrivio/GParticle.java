/*
 * Each update emits particles at a steady rate into a fixed pool, then ages and moves the live
 * ones, and retires dead ones by swapping them past m_count. onRender turns each live particle
 * into one rotated, textured quad. Slots below m_count are live, and render writes exactly m_count
 * quads into the shared vertex array. Emission stops once the duration has passed.
 */
package com.calrivio;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;

/**
 * Plays a Cocos2d particle .plist (ParticleConfig): a gravity or a radius emitter at this node's
 * anchor point. Particles are simulated in the file's y-up space and flipped to y-down when drawn.
 * With the free position type (the default) particles stay where they were emitted while the
 * node moves on, so a moving emitter leaves a trail.
 */
public class GParticle extends GNode {
    /**
     * Five floats per vertex (x, y, packed colour, u, v) and four vertices per quad.
     */
    private static final int QUAD_FLOATS = 5 * 4;

    /**
     * One pool slot, reused across lives; x, y are offsets from the emitter in the file's y-up
     * space, and the d-prefixed fields are per-second rates toward the finish values.
     */
    static class Particle {
        float x, y;
        /** World position of the emitter when the particle was born (free position type). */
        float startX, startY;
        float dirX, dirY;
        float radialAccel, tangentialAccel;
        float angle, degreesPerSecond, radius, deltaRadius;
        float r, g, b, a;
        float dr, dg, db, da;
        float size, deltaSize;
        float rotation, deltaRotation;
        float timeToLive;
    }

    private final ParticleConfig m_config;
    private final Particle[] m_particles;
    private int m_count = 0;
    private final float m_emissionRate;
    private float m_emitCounter = 0;
    private float m_elapsed = 0;
    private boolean m_active = true;
    private boolean m_isAutoRemove = false;
    private final float[] m_vertices;
    private final int m_srcFunc;
    private final int m_dstFunc;

    /**
     * Loads the plist synchronously when the asset manager does not hold it yet, so the config
     * exists before the pool is sized.
     */
    public GParticle(String plistPath) {
        AssetManager manager = m_stage.m_assetManager.getManager();
        if (!manager.isLoaded(plistPath, ParticleConfig.class)) {
            manager.load(plistPath, ParticleConfig.class);
            manager.finishLoadingAsset(plistPath);
        }
        m_config = m_stage.m_assetManager.get(plistPath, ParticleConfig.class);
        // Every slot is allocated up front; emission and death only move particles across m_count
        // and never allocate.
        m_particles = new Particle[m_config.maxParticles];
        for (int i = 0; i < m_particles.length; i++) {
            m_particles[i] = new Particle();
        }
        m_vertices = new float[m_config.maxParticles * QUAD_FLOATS];
        // This rate refills the pool once per lifespan: 100 particles living 2 seconds gives 50 a
        // second, or one every 0.02 seconds.
        m_emissionRate = m_config.maxParticles / m_config.particleLifespan;
        // Cocos2d loads textures with premultiplied alpha, so a file asking for GL_ONE as source
        // means "alpha-weighted"; libGDX textures are straight alpha, where that is GL_SRC_ALPHA.
        m_srcFunc = m_config.blendFuncSource == GL20.GL_ONE ? GL20.GL_SRC_ALPHA : m_config.blendFuncSource;
        m_dstFunc = m_config.blendFuncDestination;
        scheduleUpdate();
    }

    /**
     * When true, the node disposes itself once a finite emitter has stopped and its last
     * particle has died.
     */
    public void setIsAutoRemove(boolean value) {
        m_isAutoRemove = value;
    }

    @Override
    public void update(float dt) {
        if (m_active) {
            float rate = 1.0f / m_emissionRate;
            // Time accrues only while the pool has room, so a full pool does not save up a burst
            // to release later.
            if (m_count < m_particles.length)
                m_emitCounter += dt;
            if (m_count < m_particles.length && m_emitCounter > rate) {
                float ox = 0, oy = 0;
                // The anchor's world position is worked out once per frame and shared by every
                // particle born in that frame.
                if (m_config.positionType == ParticleConfig.POSITION_FREE) {
                    updateWorldTransform();
                    Matrix m = m_transform.worldTransform;
                    float px = m_transform.width * getAbsPivotX();
                    float py = m_transform.height * getAbsPivotY();
                    ox = m.a * px + m.c * py + m.tx;
                    oy = m.b * px + m.d * py + m.ty;
                }
                // Emits one particle per whole interval: with dt 0.05 and an interval of 0.02 the
                // counter goes 0.05, 0.03, 0.01, emitting two and carrying 0.01 into the next
                // frame.
                while (m_count < m_particles.length && m_emitCounter > rate) {
                    addParticle(ox, oy);
                    m_emitCounter -= rate;
                }
            }
            m_elapsed += dt;
            // A duration of -1 emits forever; otherwise emission stops for good, while live
            // particles still finish their lives.
            if (m_config.duration != -1 && m_config.duration < m_elapsed) {
                m_active = false;
            }
        }

        ParticleConfig c = m_config;
        int i = 0;
        // i advances only for survivors, so a particle swapped into a dead slot is still updated
        // in the same pass.
        while (i < m_count) {
            Particle p = m_particles[i];
            p.timeToLive -= dt;
            if (p.timeToLive > 0) {
                if (c.emitterType == ParticleConfig.EMITTER_GRAVITY) {
                    float radialX = 0, radialY = 0;
                    // A particle exactly at the emitter has no radial direction, so it gets no
                    // radial or tangential push.
                    if (p.x != 0 || p.y != 0) {
                        float len = (float) Math.sqrt(p.x * p.x + p.y * p.y);
                        radialX = p.x / len;
                        radialY = p.y / len;
                    }
                    // The tangential direction is the radial one turned a quarter turn, scaled by
                    // the particle's tangential acceleration.
                    float tangentialX = -radialY * p.tangentialAccel;
                    float tangentialY = radialX * p.tangentialAccel;
                    radialX *= p.radialAccel;
                    radialY *= p.radialAccel;
                    // Accelerations change the velocity, then the velocity changes the position,
                    // both over dt.
                    p.dirX += (radialX + tangentialX + c.gravityx) * dt;
                    p.dirY += (radialY + tangentialY + c.gravityy) * dt;
                    p.x += p.dirX * dt;
                    p.y += p.dirY * dt;
                } else {
                    // In radius mode the angle is in radians, because addParticle converts
                    // degreesPerSecond too, and the position is set outright from angle and
                    // radius, negated on both axes.
                    p.angle += p.degreesPerSecond * dt;
                    p.radius += p.deltaRadius * dt;
                    p.x = -MathUtils.cos(p.angle) * p.radius;
                    p.y = -MathUtils.sin(p.angle) * p.radius;
                }
                p.r += p.dr * dt;
                p.g += p.dg * dt;
                p.b += p.db * dt;
                p.a += p.da * dt;
                // Size never drops below zero, even if it would shrink past its finish value.
                p.size = Math.max(0, p.size + p.deltaSize * dt);
                p.rotation += p.deltaRotation * dt;
                i++;
            } else {
                // The last live particle takes this slot.
                m_count--;
                m_particles[i] = m_particles[m_count];
                m_particles[m_count] = p;
            }
        }

        if (!m_active && m_count == 0 && m_isAutoRemove) {
            dispose();
        }
    }

    private static float rand() {
        return MathUtils.random(-1f, 1f);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /**
     * Takes the next free slot, so callers check m_count against the pool length first. Each
     * rand() call draws afresh in -1..1, so a variance v spreads its value by up to v either way.
     */
    private void addParticle(float ox, float oy) {
        ParticleConfig c = m_config;
        Particle p = m_particles[m_count++];

        // Life is clamped at zero; the per-second rates below divide by it, so each value reaches
        // its finish value just as life runs out.
        p.timeToLive = Math.max(0, c.particleLifespan + c.particleLifespanVariance * rand());
        p.x = c.sourcePositionVariancex * rand();
        p.y = c.sourcePositionVariancey * rand();
        p.startX = ox;
        p.startY = oy;

        float life = p.timeToLive;
        // Start and finish colours are clamped per channel; with alpha going from 1 to 0 over 2
        // seconds, da is -0.5 a second.
        float r0 = clamp01(c.startColor[0] + c.startColorVariance[0] * rand());
        float g0 = clamp01(c.startColor[1] + c.startColorVariance[1] * rand());
        float b0 = clamp01(c.startColor[2] + c.startColorVariance[2] * rand());
        float a0 = clamp01(c.startColor[3] + c.startColorVariance[3] * rand());
        float r1 = clamp01(c.finishColor[0] + c.finishColorVariance[0] * rand());
        float g1 = clamp01(c.finishColor[1] + c.finishColorVariance[1] * rand());
        float b1 = clamp01(c.finishColor[2] + c.finishColorVariance[2] * rand());
        float a1 = clamp01(c.finishColor[3] + c.finishColorVariance[3] * rand());
        p.r = r0;
        p.g = g0;
        p.b = b0;
        p.a = a0;
        p.dr = (r1 - r0) / life;
        p.dg = (g1 - g0) / life;
        p.db = (b1 - b0) / life;
        p.da = (a1 - a0) / life;

        p.size = Math.max(0, c.startParticleSize + c.startParticleSizeVariance * rand());
        // A finish size of -1 keeps the start size for the whole life.
        if (c.finishParticleSize == -1) {
            p.deltaSize = 0;
        } else {
            float endSize = Math.max(0, c.finishParticleSize + c.finishParticleSizeVariance * rand());
            p.deltaSize = (endSize - p.size) / life;
        }

        float startAngle = c.rotationStart + c.rotationStartVariance * rand();
        float endAngle = c.rotationEnd + c.rotationEndVariance * rand();
        p.rotation = startAngle;
        p.deltaRotation = (endAngle - startAngle) / life;

        // The file gives angles in degrees; gravity mode uses this as the launch direction and
        // radius mode as the starting angle.
        float a = (c.angle + c.angleVariance * rand()) * MathUtils.degreesToRadians;
        if (c.emitterType == ParticleConfig.EMITTER_GRAVITY) {
            float s = c.speed + c.speedVariance * rand();
            p.dirX = MathUtils.cos(a) * s;
            p.dirY = MathUtils.sin(a) * s;
            p.radialAccel = c.radialAcceleration + c.radialAccelVariance * rand();
            p.tangentialAccel = c.tangentialAcceleration + c.tangentialAccelVariance * rand();
        } else {
            // Radius mode starts at maxRadius and moves toward minRadius over the particle's life.
            float startRadius = c.maxRadius + c.maxRadiusVariance * rand();
            float endRadius = c.minRadius + c.minRadiusVariance * rand();
            p.radius = startRadius;
            p.deltaRadius = (endRadius - startRadius) / life;
            p.angle = a;
            p.degreesPerSecond = (c.rotatePerSecond + c.rotatePerSecondVariance * rand()) * MathUtils.degreesToRadians;
        }
    }

    @Override
    public void onRender(GRenderer renderer) {
        if (m_count == 0)
            return;
        Matrix m = m_transform.worldTransform;
        // Only the linear part of the world matrix is applied to particle offsets; the translation
        // comes from ox, oy instead.
        float a = m.a, b = m.b, c = m.c, d = m.d;
        float px = m_transform.width * getAbsPivotX();
        float py = m_transform.height * getAbsPivotY();
        // World position of the anchor point now; particles of the free type use their own.
        float curX = a * px + c * py + m.tx;
        float curY = b * px + d * py + m.ty;
        // Relative particles are drawn around the anchor's current position and follow the node;
        // free ones stay around where they were born.
        boolean free = m_config.positionType == ParticleConfig.POSITION_FREE;
        float worldAlpha = m_worldAlpha;
        float[] v = m_vertices;

        for (int i = 0; i < m_count; i++) {
            Particle p = m_particles[i];
            int off = i * QUAD_FLOATS;
            float ox = free ? p.startX : curX;
            float oy = free ? p.startY : curY;
            // y-up file space to y-down node space.
            float x = p.x;
            float y = -p.y;
            float h = p.size * 0.5f;
            float cos = MathUtils.cosDeg(p.rotation);
            float sin = MathUtils.sinDeg(p.rotation);
            // Corners top-left, top-right, bottom-right, bottom-left, rotated clockwise.
            for (int k = 0; k < 4; k++) {
                // For k from 0 to 3 this gives (-h,-h), (h,-h), (h,h), (-h,h): a square of side
                // size centred on the particle.
                float cx = (k == 0 || k == 3) ? -h : h;
                float cy = k < 2 ? -h : h;
                // Rotates the corner by rotation degrees, then offsets it by the particle's
                // position.
                float lx = x + cx * cos - cy * sin;
                float ly = y + cx * sin + cy * cos;
                v[off + k * 5] = a * lx + c * ly + ox;
                v[off + k * 5 + 1] = b * lx + d * ly + oy;
            }

            // Packs the colour as ABGR with alpha scaled by world alpha; the mask clears one alpha
            // bit, as libGDX packed colours do, so the bits never read as NaN.
            int alpha = (int) (clamp01(p.a) * worldAlpha * 255);
            int bits = (alpha << 24) | ((int) (clamp01(p.b) * 255) << 16)
                    | ((int) (clamp01(p.g) * 255) << 8) | (int) (clamp01(p.r) * 255);
            float color = Float.intBitsToFloat(bits & 0xFEFFFFFF);
            v[off + 2] = color;
            v[off + 7] = color;
            v[off + 12] = color;
            v[off + 17] = color;

            // Each quad maps the whole texture, with u running across and v running down.
            v[off + 3] = 0;
            v[off + 4] = 0;
            v[off + 8] = 1;
            v[off + 9] = 0;
            v[off + 13] = 1;
            v[off + 14] = 1;
            v[off + 18] = 0;
            v[off + 19] = 1;

            util.spriteMulMatrix(v, off, m_stage.m_renderer.m_projectionMatrix);
        }

        renderer.setCurrentDraw(renderer.m_spriteDraw);
        // Draws only the live quads, using the blend pair chosen in the constructor.
        renderer.m_spriteDraw.drawSprite(m_config.texture, null, m_srcFunc, m_dstFunc, v, m_count * QUAD_FLOATS);
    }
}
