/*
 * Checks the byte sizes reported for internal (data) and external storage, computed from StatFs
 * block counts that the shadow lets the test set per path.
 */
package com.ixnodex.memorysize;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemorySizeActivityTest {

    @Test
    public void sizesOfBothDisksCountReservedBlocksAsUsed() {
        // blocks: total, free, available to apps (free less those reserved for root)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500, 100, 100);
        MemorySizeActivity sizes = MemorySizeActivity.instance();
        long b = ShadowStatFs.BLOCK_SIZE;
        // Sizes are blocks times block size: total is 1000 blocks, free counts only the 300
        // available to apps, and used is 1000 - 300 = 700, so the 100 reserved blocks count as
        // used.
        assertEquals(1000 * b, sizes.getTotalInternalMemorySize());
        assertEquals(300 * b, sizes.getFreeInternalMemorySize());
        assertEquals(700 * b, sizes.getUsedInternalMemorySize());
        assertEquals(500 * b, sizes.getTotalExternalMemorySize());
        assertEquals(100 * b, sizes.getFreeExternalMemorySize());
        assertEquals(400 * b, sizes.getUsedExternalMemorySize());

        // Files written since: free and used sizes follow.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 150);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500, 40, 40);
        assertEquals(150 * b, sizes.getFreeInternalMemorySize());
        // Used follows the new counts: 1000 - 150 = 850 internal and 500 - 40 = 460 external.
        assertEquals(850 * b, sizes.getUsedInternalMemorySize());
        assertEquals(40 * b, sizes.getFreeExternalMemorySize());
        assertEquals(460 * b, sizes.getUsedExternalMemorySize());
    }
}
