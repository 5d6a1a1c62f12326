package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's listener base, known here by its shortened name, with the three
 * callbacks that AdListener overrides. Ads are not rebuilt: no ad is ever loaded, so nothing calls
 * them.
 */
public abstract class a {

    public void a(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }
}
