/*
 * Returns this process's total PSS in kilobytes, summed over the MemoryInfo entries that
 * ActivityManager returns for its pid. UnityPlayer.currentActivity must be set when this is
 * called.
 */
package welrenix.co.jp.unity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

public class GetUsedMemorySize {
    public static long getUsedMemorySize() {
        
        long sumMemories = 0;
        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        
        // Asking for only this pid normally yields one entry, so the sum equals that entry's
        // value.
        int[] pids = new int[1];
        pids[0] = Process.myPid();
        
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
        
        for(Debug.MemoryInfo mi : memoryInfos){
            sumMemories += mi.getTotalPss();
        }
        
        return sumMemories;
    }
}
