/*
 * Compares GetUsedMemorySize.getUsedMemorySize with the PSS that
 * ShadowProcessMemoryActivityManager reads from /proc/self/smaps_rollup, allowing a difference of
 * one twentieth.
 */
package welrenix.co.jp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.shadows.ShadowProcessMemoryActivityManager;

@RunWith(RobolectricTestRunner.class)
public class GetUsedMemorySizeTest {
    @Test
    public void reportsThisProcessPss() {
        // onCreate makes this activity UnityPlayer.currentActivity before the size is read.
        Robolectric.setupActivity(UnityPlayerActivity.class);
        long used = GetUsedMemorySize.getUsedMemorySize();
        long measured = ShadowProcessMemoryActivityManager.processPssKb();
        // With measured at 200000 kB, the next check lets used differ by up to 10000 kB, or 5
        // percent.
        assertTrue(used > 0);
        // The process may grow between the two reads.
        assertEquals(measured, used, measured / 20);
    }
}
