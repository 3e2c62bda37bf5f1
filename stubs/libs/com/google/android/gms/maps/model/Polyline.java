// Stand-in for Google Maps (com.google.android.gms.maps.model.Polyline): a line kept by the
// GoogleMap that added it, until remove() or GoogleMap.clear(). Drawn black until setColor.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private int color = Color.BLACK;

    /** Made by GoogleMap.addPolyline; map is the collection of the lines on the map. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
    }

    public void remove() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
