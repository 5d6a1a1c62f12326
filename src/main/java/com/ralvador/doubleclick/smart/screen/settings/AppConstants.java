/*
 * Holds one preference key under several names, plus static flags that components read and write
 * across the app. The flags live only in memory, so they return to false when the process
 * restarts.
 */
package com.ralvador.doubleclick.smart.screen.settings;

/**
 * Flags shared between the screens, the service and the overlays, and the preference key of the
 * one purchase, which its callers know under four names.
 */
public class AppConstants {
    public static final String purchasedKey = "purchased";
    /**
     * premiumKey, KEY_PURCHASED and proKey all equal purchasedKey, so IAPActivity's write and
     * DoubleTapTest's premiumKey write hit one entry.
     */
    public static final String premiumKey = purchasedKey;
    public static final String KEY_PURCHASED = purchasedKey;
    public static final String proKey = purchasedKey;

    /**
     * Set to keep AnimActivity from locking when it finishes.
     */
    public static boolean skipLock = false;
    public static boolean noticeEnabled = false;
    public static boolean doubleTapScreenOffRunning = false;
    public static boolean statusBarRunning = false;
    public static boolean nonFullScreenRunning = false;
    public static boolean noticeRunning = false;
    public static boolean animationFinished = false;
}
