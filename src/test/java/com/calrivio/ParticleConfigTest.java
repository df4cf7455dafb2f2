/*
 * Parses a particle emitter plist from the test resources into a ParticleConfig and checks the
 * values it read. It also unpacks the embedded texture data into bytes that start with the PNG
 * signature. Both tests read the same file through plist.
 */
package com.calrivio;

import com.badlogic.gdx.files.FileHandle;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

public class ParticleConfigTest {

    static FileHandle plist(String name) throws Exception {
        // The resource URL is turned into a File, so this works only while the resources are plain
        // files on disk and not inside a jar.
        return new FileHandle(new File(ParticleConfigTest.class.getResource("/res/particles/" + name).toURI()));
    }

    @Test
    public void parsesEmitterSettings() throws Exception {
        ParticleConfig c = ParticleConfig.parse(plist("test_burst.plist"));
        assertEquals(10, c.maxParticles);
        assertEquals(0.1f, c.duration, 1e-6);
        assertEquals(ParticleConfig.EMITTER_GRAVITY, c.emitterType);
        assertEquals(90, c.angle, 1e-6);
        assertEquals(100, c.speed, 1e-6);
        assertEquals(-50, c.gravityy, 1e-6);
        assertEquals(0.2f, c.particleLifespan, 1e-6);
        assertEquals(16, c.startParticleSize, 1e-6);
        // A finish size of -1 is kept as read, not clamped.
        assertEquals(-1, c.finishParticleSize, 1e-6);
        assertEquals(0.8f, c.startColor[1], 1e-6);
        assertEquals(0, c.finishColor[3], 1e-6);
        assertEquals(5, c.sourcePositionVariancex, 1e-6);
        assertEquals(770, c.blendFuncSource);
        assertEquals(1, c.blendFuncDestination);
        assertEquals("test_burst.png", c.textureFileName);
        assertNotNull(c.textureImageData);
    }

    @Test
    public void unpacksEmbeddedPng() throws Exception {
        ParticleConfig c = ParticleConfig.parse(plist("test_burst.plist"));
        // decodeImageData takes the raw textureImageData string that parse kept.
        byte[] png = ParticleConfig.decodeImageData(c.textureImageData);
        // 0x89 followed by 'P', 'N', 'G' is the start of the PNG file signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertEquals('N', png[2]);
        assertEquals('G', png[3]);
    }
}
