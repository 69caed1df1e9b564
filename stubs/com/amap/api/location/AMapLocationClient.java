// Stand-in for AMap's location client (a device and map service, not rebuilt here): one fix from the framework
// LocationManager, error code 12 without permission, 13 without an enabled provider, 4 when none comes in 30 s.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> deliver(error(4));
    private AMapLocationListener listener;
    private LocationManager manager;
    private final LocationListener fix = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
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

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * This stub takes a fix only from the framework LocationManager, a last known one first, and
     * answers once per start before stopping; AMap's client locates through its own positioning
     * service.
     */
    public void startLocation() {
        stopLocation();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            deliver(error(12));
            return;
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = new ArrayList<>(manager.getProviders(true));
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(new AMapLocation(last));
                    return;
                }
            }
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            if (providers.isEmpty()) {
                deliver(error(13));
                return;
            }
            for (String provider : providers) {
                manager.requestSingleUpdate(provider, fix, Looper.getMainLooper());
            }
            handler.postDelayed(timeout, 30000);
        } catch (SecurityException e) {
            deliver(error(12));
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        if (manager != null) {
            manager.removeUpdates(fix);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static AMapLocation error(int code) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        return location;
    }

    private void deliver(AMapLocation location) {
        stopLocation();
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
