/*
 * Wraps an AMap location client for a caller's listener. startLocation always releases any
 * previous client first, so at most one client is held at a time. The client's callback is reduced
 * to either success, with a latitude/longitude pair plus the raw location, or a bare failure.
 * destroyLocation releases the client and may be called any number of times.
 */
package com.qualanex.yibeike.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.qualanex.yibeike.App;

/**
 * One location fix through the AMap client: error code 0 gives success, anything else failure.
 */
public class LocationHelper {
    private final LocationListener listener;
    private AMapLocationClient client;

    public LocationHelper(LocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Releasing first keeps a second start from leaving the earlier client running.
        destroyLocation();
        // Built on the application context from App, not on an activity.
        client = new AMapLocationClient(App.getInstance());
        client.setLocationListener(this::onLocation);
        client.startLocation();
    }

    public void destroyLocation() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
    }

    private void onLocation(AMapLocation location) {
        // With a null listener the result is dropped silently.
        if (listener == null) {
            return;
        }
        // A null location and any nonzero error code are both reported as failure, with no details
        // passed on.
        if (location != null && location.getErrorCode() == 0) {
            listener.getLocationSuccess(new LocationBean(location.getLatitude(), location.getLongitude()), location);
        } else {
            listener.getLocationFailed();
        }
    }

    public interface LocationListener {
        void getLocationSuccess(LocationBean locationBean, AMapLocation aMapLocation);

        void getLocationFailed();
    }

    public static class LocationBean {
        private final double latitude;
        private final double longitude;

        public LocationBean(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
