/*
 * Passes one callback on to its AdController by reloading it; the two other overridden callbacks
 * have empty bodies.
 */
package com.ralvador.doubleclick.smart.screen.settings;

class AdListener extends com.google.android.gms.ads.a {
    final AdController adController;

    AdListener(AdController adController) {
        this.adController = adController;
    }

    @Override
    public void a(int errorCode) {
    }

    @Override
    public void a() {
    }


    @Override
    public void c() {
        adController.reload();
    }
}
