/*
 * Reports whether the GPS location provider is enabled, using the system LocationManager looked up
 * from the context given to the constructor.
 */
package com.huawei.idcservice.util.gps;

import android.content.Context;
import android.location.LocationManager;

public class LocationManagerUtil {
    private Context context;
    private LocationManager locationManager;

    public LocationManagerUtil(Context context) {
        this.context = context;

        initLocationManager();
    }

    private void initLocationManager() {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGpsEnabled() {
        // The service is looked up again here if the lookup at construction gave null.
        if (locationManager == null) {
            initLocationManager();
        }

        if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return false;
        }

        return true;
    }
}
