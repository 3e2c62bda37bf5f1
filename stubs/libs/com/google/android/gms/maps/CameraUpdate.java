// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a camera move that
// CameraUpdateFactory makes and GoogleMap.moveCamera / animateCamera apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        /** The camera after the move, for a map view of width x height px at the given density. */
        CameraPosition apply(CameraPosition camera, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
