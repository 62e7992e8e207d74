/*
 * Logs used heap against maximum heap in MB and KB, plus the remaining headroom. It requests
 * garbage collection and finalization first, so fewer dead objects are counted.
 */
package com.aldenor.orpheodroidutils;

import android.util.Log;

public class Memory {
    public static void memoryInfos() {

        System.gc();
        System.runFinalization();

        final long allocatedMemory = Runtime.getRuntime().totalMemory();
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // Used is the allocated heap minus its free part; for example, 64 MB minus 16 MB gives 48.
        final long usedMemory = allocatedMemory - Runtime.getRuntime().freeMemory();

        Log.d("memoryInfos", " - Allocated Memory = "
                + usedMemory / 1048576L  + " Mb / "
                + maxMemory / 1048576L  + " Mb ("
                + usedMemory / 1024L  + " Kb / "
                + maxMemory / 1024L  + " Kb)"
                + " - free mem = "
                + (maxMemory - usedMemory) / 1048576L  + " Mb");

        System.gc();
        System.runFinalization();
    }
}
