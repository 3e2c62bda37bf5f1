// Stand-in for Google Maps (com.google.android.gms.maps.model.VisibleRegion): what the map view
// shows of the world, as Projection.getVisibleRegion computes it from the camera and the view's
// size.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
