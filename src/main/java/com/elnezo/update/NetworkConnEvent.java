/*
 * Carries whether the device is connected after a connectivity change.
 */
package com.elnezo.update;

/**
 * Posted when connectivity changes.
 */
public class NetworkConnEvent {
    public boolean isConnected;

    public NetworkConnEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
