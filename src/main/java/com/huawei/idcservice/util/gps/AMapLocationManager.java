/*
 * Requests device location through the AMap location client and passes each result on to a
 * listener supplied by the caller. requestLocation stores the context reference and the listener.
 * setupClient then builds a client, sets the API key and applies an option set chosen by the
 * location type. restartLocation registers this object as the client's listener and starts
 * locating. Only one client is held at a time, and onLocationChanged relays results to whichever
 * listener was stored last.
 */
package com.huawei.idcservice.util.gps;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.secure.android.common.encrypt.aes.AesCbc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class AMapLocationManager implements AMapLocationListener {
    /**
     * Held weakly so the manager does not keep the caller's context alive; once it has been
     * cleared, setupClient builds no client.
     */
    private WeakReference<? extends Context> contextRef;
    private AMapLocationClient locationClient = null;
    private AMapLocationListener listener;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationType {
    }

    private void setupClient(@LocationType final int locationType) {
        // With the context gone, no new client is built, so the following restartLocation acts on
        // the previous client, if there is one.
        if (contextRef.get() == null) {
            return;
        }

        // The old client is stopped and destroyed only while it is started; a client that is
        // already stopped is simply replaced.
        if (this.locationClient != null) {
            if (this.locationClient.isStarted()) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        }

        // The application context is used so the client does not hold on to an activity.
        locationClient = new AMapLocationClient(contextRef.get().getApplicationContext());
        // The API key comes from two chained AesCbc.decrypt calls on string resources, the first result
        // passed as the second argument of the second call; both calls need GlobalStore to hold a
        // current activity.
        String key0 = RootCryptUtils.getCryptKeyOne();
        String contentKey0 =
            AesCbc.decrypt(GlobalStore.getCurrentActivity().getString(R.string.location_code0), key0);
        String key00 = AesCbc.decrypt(GlobalStore.getCurrentActivity().getString(R.string.location_code1), contentKey0);
        AMapLocationClient.setApiKey(key00);

        locationClient.setLocationOption(createOption(locationType));
    }

    public void requestLocation(WeakReference<? extends Context> contextRef, @LocationType final int locationType,
        final AMapLocationListener listener) {
        this.contextRef = contextRef;
        this.listener = listener;

        // setupClient must run first, because restartLocation only acts on whatever client it
        // finds in the field.
        setupClient(locationType);
        restartLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // With no listener set, results are dropped.
        if (listener != null) {
            listener.onLocationChanged(aMapLocation);
        }
    }

    private AMapLocationClientOption createOption(@LocationType final int locationType) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // setLocationProtocol is static, so HTTPS applies to every client in the process, not only
        // to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        // Network requests for a fix time out after 6000 ms.
        option.setHttpTimeOut(6000);

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        option.setLocationCacheEnable(true);

        option.setNeedAddress(true);

        option.setKillProcess(true);

        // 16: single location, 32: continuous location
        switch (locationType) {
            case 16:
                option.setOnceLocation(true);
                option.setOnceLocationLatest(true);
                break;
            case 32:
                option.setOnceLocation(false);
                option.setOnceLocationLatest(false);
                // In continuous mode a new fix is requested every 5000 ms until the client is
                // stopped.
                option.setInterval(5000);
                break;
            // Any other type keeps the library's default once/continuous settings.
            default:
                break;
        }

        return option;
    }

    private void restartLocation() {
        if (locationClient != null) {
            locationClient.setLocationListener(this);
            // Stopping a running client first lets a repeated request start it afresh.
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }

            locationClient.startLocation();
        }
    }
}
