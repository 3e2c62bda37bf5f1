/*
 * Keeps a static reference to the running application and, once getLocationPermission has
 * registered the listener, turns every location fix into "lat"/"lng" strings in the "user" prefs
 * and an upload through GPS_Func.Gps_Update. The network and GPS providers share the one listener,
 * so the stored coordinates are whichever fix arrived last. Until getLocationPermission runs with
 * a granted permission, nothing is registered.
 */
package melmemex.com.sym;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import melmemex.com.sym.func_util.GPS_Func;

/**
 * 앱 전체에서 쓰는 Application. 스플래시 이후에는 여기서 위치를 받아 prefs "lat"/"lng"에 적고
 * 서버에 보낸다. (채팅방과 메인은 그 prefs를 읽는다)
 */
public class GlobalApplication extends Application {
    /**
     * Set in onCreate so the listener can hand an application Context to GPS_Func; it is null
     * before onCreate has run.
     */
    public static GlobalApplication instance;
    LocationManager mLM;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Application은 권한을 요청할 수 없으므로, 허용된 위치 권한이 없으면 아무것도 하지 않는다.
     * 같은 리스너로 다시 등록하면 기존 요청을 바꿀 뿐이라 여러 번 불려도 된다.
     */
    public boolean getLocationPermission() {
        mLM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean registered = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates come at most every 2000 ms and only after a move of 3 metres; GPS needs fine
            // location, so the coarse grant covers only the network provider.
            mLM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 3, mLocationListener);
            registered = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 3, mLocationListener);
            registered = true;
        }
        // True if either provider was registered, false when neither permission is granted.
        return registered;
    }

    //위치관련 리스너
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            // Written with apply, so the new values are visible to readers in memory at once while
            // the disk write happens later.
            SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
            editor.putString("lat", String.valueOf(location.getLatitude()));
            editor.putString("lng", String.valueOf(location.getLongitude()));
            editor.apply();

            // Sent after the prefs write; Gps_Update returns without a request while no JWT is
            // stored.
            GPS_Func.Gps_Update(instance, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
}
