// Stand-in for Google Maps (com.google.android.gms.maps.Projection): the map's Web Mercator view
// of the world, framed by the camera and the map view's size. At zoom z the world is
// 256 * 2^z dp wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_DP = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = TILE_DP * density * Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double halfWidth = width / 2.0 / worldPx;
        double halfHeight = height / 2.0 / worldPx;
        LatLng southwest = new LatLng(lat(Math.min(1, cy + halfHeight)), lng(cx - halfWidth));
        LatLng northeast = new LatLng(lat(Math.max(0, cy - halfHeight)), lng(cx + halfWidth));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** World x of a longitude, 0 (180° W) to 1 (180° E). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** World y of a latitude, 0 at the north edge of the map to 1 at its south edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.max(0, Math.min(1, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)));
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
