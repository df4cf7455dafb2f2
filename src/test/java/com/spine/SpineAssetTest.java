/*
 * Loads a Spine skeleton through GAssetManager with SpineAsset registered, using a name that
 * carries a bracketed scale. The test checks that nothing is stored until finishLoading, and that
 * the data then sits under the base name, with bone positions and region sizes multiplied by that
 * scale.
 */
package com.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calrivio.GAssetManager;
import com.calrivio.GdxTestSupport;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.Test;

public class SpineAssetTest {
    @Test
    public void loadWithScaleGivesDataUnderBaseName() {
        GdxTestSupport.run(() -> {
            GAssetManager am = new GAssetManager();
            am.addAssetMakes(new SpineAsset());
            try {
                // res/spine/spinetest.skel (JSON text) + spinetest.atlas, queued in the manager
                am.loadWith("spine", "spinetest.skel[0.5]");
                // loadWith only queues the asset: progress below 1 and a null get show nothing is
                // loaded yet.
                assertFalse(am.getProgress() >= 1);
                assertNull(am.get("spinetest", SkeletonData.class));
                am.finishLoading();

                SkeletonData data = am.get("spinetest", SkeletonData.class);
                assertNotNull(data);
                // body bone at y 20 and a 32x32 region, both at load scale 0.5
                assertEquals(10, data.findBone("body").getY(), 1e-4f);
                RegionAttachment box = (RegionAttachment) data.getDefaultSkin().getAttachment(0, "box");
                assertEquals(16, box.getWidth(), 1e-4f);
                assertNotNull(box.getRegion());
            } finally {
                // The manager is disposed even when an assertion throws.
                am.dispose();
            }
        });
    }
}
