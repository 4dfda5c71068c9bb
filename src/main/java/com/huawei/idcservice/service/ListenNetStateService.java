/*
 * Service that listens for connectivity changes and waits for the sequence "network lost, then
 * network back". The lost flag records the first half. A later connected broadcast completes it,
 * marks GlobalStore ready and stops the service, whose onDestroy unregisters the receiver and
 * marks ready again.
 */
package com.huawei.idcservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.huawei.idcservice.global.GlobalStore;

/**
 * Watches the network while a NetCol boot runs (the controller drops the link when it starts).
 * When the network is back, the ready flag is set again so the next boot may start a new watch,
 * and the service stops.
 */
public class ListenNetStateService extends Service {
    private BroadcastReceiver receiver;

    /**
     * Set by any not-connected broadcast and never cleared, so a network that is already connected
     * at registration does not end the watch; only a reconnect after a loss does.
     */
    private boolean lost;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                boolean connected = info != null && info.isConnected();
                if (!connected) {
                    lost = true;
                } else if (lost) {
                    GlobalStore.setReady(true);
                    stopSelf();
                }
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver is called at once with the
        // current state.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Leaving the watch, for any reason, allows the next boot to start one.
        GlobalStore.setReady(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
