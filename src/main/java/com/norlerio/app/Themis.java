package com.norlerio.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Hardware figures that initNativeEnv reports to JS.
 */
public class Themis {
    public static String getHardWare() {
        return Build.HARDWARE;
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest cpuinfo_max_freq of the CPUs, in kHz; -1 when no CPU reports one.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            String file = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                maxFreq = Math.max(maxFreq, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception e) {
                // This CPU has no readable frequency; the others still count.
            }
        }
        return maxFreq;
    }

    /** Available memory in bytes. */
    public static long getAvailMemory(Context ctx) {
        return getMemoryInfo(ctx).availMem;
    }

    /** Total memory in bytes. */
    public static long getMaxMemory(Context ctx) {
        return getMemoryInfo(ctx).totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }
}
