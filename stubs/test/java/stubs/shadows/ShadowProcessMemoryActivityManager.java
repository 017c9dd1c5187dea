/*
 * Stand-in for Android's process memory accounting, which Robolectric (the Android host here) does
 * not shadow: ActivityManager.getProcessMemoryInfo returns null under it. This shadow keeps the
 * rest of Robolectric's ShadowActivityManager and measures each pid's PSS for real from this
 * process's /proc/self/smaps_rollup (the sandbox runs one process).
 */
package stubs.shadows;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        int pss = (int) processPssKb();
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pss;
        }
        return infos;
    }

    /** The "Pss:" line of /proc/self/smaps_rollup, in kB. */
    public static long processPssKb() {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
                if (line.startsWith("Pss:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("no Pss line in /proc/self/smaps_rollup");
    }
}
