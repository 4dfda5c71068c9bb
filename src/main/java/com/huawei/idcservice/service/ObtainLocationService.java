/*
 * Service that feeds GPS and network location fixes into MyApplication's last location while it
 * runs. Each start records its Intent in GlobalStore. The first start also registers the listener
 * with both providers, and onDestroy removes it and clears the stored Intent.
 */
package com.huawei.idcservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.MyApplication;

/**
 * 任务引导期间获取位置：GuideActivity 启动本服务，定位结果存入 MyApplication 的最近位置，
 * 任务保存时写入任务的经纬度。启动的 Intent 记入 GlobalStore，退出引导时据此停止服务。
 */
public class ObtainLocationService extends Service {

    /** 两次定位更新的最短间隔（毫秒）与最短距离（米）。 */
    private static final long MIN_TIME = 10 * 1000;

    private static final float MIN_DISTANCE = 10;

    private LocationManager locationManager;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Null fixes are ignored, so the stored location is only ever replaced by a real
                // fix.
                MyApplication.setLastLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GlobalStore.setIntent(intent);
        // The null check limits registration to the first start; later starts only update the
        // stored Intent, so the listener is never registered twice.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            requestUpdates(LocationManager.GPS_PROVIDER);
            requestUpdates(LocationManager.NETWORK_PROVIDER);
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until it is
        // started again, so onStartCommand never receives a null Intent from a restart.
        return START_NOT_STICKY;
    }

    /** 提供者不可用或未获定位权限时跳过该提供者；已知的最近位置先作为当前位置。 */
    private void requestUpdates(String provider) {
        try {
            if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                return;
            }
            Location last = locationManager.getLastKnownLocation(provider);
            // A cached fix only seeds the location when none is stored yet, so it never overwrites
            // one already set by the other provider or the listener.
            if (last != null && MyApplication.getLastLocation() == null) {
                MyApplication.setLastLocation(last);
            }
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
        } catch (SecurityException | IllegalArgumentException e) {
            // 无权限或无此提供者
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        GlobalStore.setIntent(null);
        super.onDestroy();
    }
}
