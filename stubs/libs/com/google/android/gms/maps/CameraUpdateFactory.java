// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(latLng, camera.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((camera, width, height, density) -> cameraPosition);
    }

    /** Centres the bounds and takes the largest zoom at which they fit the view less padding px. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height, density) -> {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double worldPx = Math.min((width - 2.0 * padding) / (east - west), (height - 2.0 * padding) / (south - north));
            // A zero-size view gives no error here, because the zoom comes out as minus infinity
            // for bounds of some extent. Google Maps, by contrast, throws IllegalStateException
            // when the map size is 0.
            float zoom = (float) (Math.log(Math.max(0, worldPx) / (Projection.TILE_DP * density)) / Math.log(2));
            return new CameraPosition(new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2)), zoom);
        });
    }
}
