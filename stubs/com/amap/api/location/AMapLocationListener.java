// Stand-in for AMap's AMapLocationListener: receives the client's answer.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
