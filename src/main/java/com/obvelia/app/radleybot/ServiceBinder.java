/*
 * The binder that onBind returns; it hands bound clients the BLEServiceTpad instance that created
 * it.
 */
package com.obvelia.app.radleybot;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final BLEServiceTpad service;

    public ServiceBinder(BLEServiceTpad service) {
        this.service = service;
    }

    public final BLEServiceTpad getService() {
        return service;
    }
}
