/*
 * Shows one location on a Google map and, when the image extra is given, a rounded thumbnail of an
 * uploaded picture that opens Activity_ImageDetail on tap. onCreate reads the type, lat, lng and
 * image extras, sets up the thumbnail, and requests the map. onMapReady parses lat and lng and
 * hands the point to setMarker, which clears the map, places the pin and moves the camera to zoom
 * 15. The lat and lng extras must parse as doubles.
 */
package melmemex.com.sym.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import melmemex.com.sym.R;
import melmemex.com.sym.util.Image_Util;

public class Activity_Map_OneItem extends AppCompatActivity implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {
    Context m_Context;
    GoogleMap m_Map;
    String m_type;
    String m_lat, m_lng;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_one_item);
        m_Context = this;
        m_type = getIntent().getStringExtra("type");
        m_lat = getIntent().getStringExtra("lat");
        m_lng = getIntent().getStringExtra("lng");
        url = getIntent().getStringExtra("image");
        // Without an image extra the thumbnail is neither loaded nor clickable, so the viewer is
        // never opened with a null path from here.
        if(url!=null){
            ImageView MapLocation = findViewById(R.id.map_location);
            GradientDrawable drawable = (GradientDrawable) m_Context.getDrawable(R.drawable.view_round);
            MapLocation.setBackground(drawable);
            // Clipping to the outline cuts the loaded picture to the rounded shape of the
            // view_round background.
            MapLocation.setClipToOutline(true);
            Glide.with(m_Context.getApplicationContext()).load("https://api.app.example/uploads/"+url).into(MapLocation);
            MapLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(m_Context, Activity_ImageDetail.class);
                    // The bare upload name is passed on, not the full URL, because
                    // Activity_ImageDetail adds the uploads path itself.
                    intent.putExtra("path", url);
                    startActivity(intent);
                }
            });
        }
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        LinearLayout titleBar_back = findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;
        LatLng location = new LatLng(Double.parseDouble(m_lat), Double.parseDouble(m_lng));
        setMarker(location);
    }

    private void setMarker(LatLng pos) {
        // Clearing first keeps a single pin on the map if setMarker runs again.
        m_Map.clear();
        new MarkerOptions().position(pos);
        LatLng location = new LatLng(pos.latitude, pos.longitude);
        m_Map.addMarker(new MarkerOptions()
                .position(location)
                .icon(Image_Util.bitmapDescriptorFromVector(m_Context, R.drawable.geo_pin_32)));
        m_Map.moveCamera(CameraUpdateFactory.newLatLng(location));
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

    }
}
