/*
 * Lets the user drop one pin on a map and saves its coordinates for chat room chat_id. The map
 * opens on coordinates stored in preferences. Each map tap clears the map, places a new marker and
 * records its latitude and longitude in geopin_lat and geopin_lng. The setting button posts those
 * values to the server and, on status "200", returns them as the "lat" and "lng" extras with
 * RESULT_OK.
 */
package melmemex.com.sym.chat.chat_room;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;

public class Activity_GeoPin extends AppCompatActivity {
    Context m_Context;
    SharedPreferences pref;
    String chat_id;

    MapFragment mapFragment;
    GoogleMap m_Map;
    Marker geoPin_Marker;
    /**
     * Both stay 0 until the first map tap. The setting button treats a non-zero geopin_lat as the
     * sign that a pin has been placed.
     */
    double geopin_lat = 0;
    double geopin_lng = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geopin);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        chat_id = getIntent().getStringExtra("chat_id");

        Init_TitleBar();
        Init_View();
    }

    private void Init_TitleBar(){
        LinearLayout back = findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The second title-bar option also just closes the screen, with no result set.
        TextView cancel = findViewById(R.id.titleBar_option1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel
                finish();
            }
        });
    }

    private void Init_View(){
        // The map lives in a framework MapFragment and is looked up through getFragmentManager. It
        // arrives later through getMapAsync, so m_Map is null until onMapReady runs.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.chat_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                m_Map = googleMap;
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                // The start point comes from "lat" and "lng", which are stored as strings, with
                // "36" and "127" used when a key is absent. Double.parseDouble throws if a stored
                // value is not a number.
                LatLng baram = new LatLng(Double.parseDouble(pref.getString("lat","36")), Double.parseDouble(pref.getString("lng","127")));
                bounds.include(baram);
                // The camera jumps to that point at zoom level 15, without animation.
                m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(baram, 15));

                if (m_Map != null) {
                    // The tap listener is set only once the map is ready, so taps made earlier
                    // place no pin.
                    m_Map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            GeoPin_MarkerAdd(latLng);
                        }
                    });
                }
            }
        });

        TextView setting = findViewById(R.id.chat_pin_setting);
        // Does nothing until a tap has set geopin_lat, so no request is sent before a pin exists.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // geopin_setting
                if(geopin_lat!=0) Setting_Process();
            }
        });
    }

    //---------------------------------------------------------// map listener
    private void GeoPin_MarkerAdd(LatLng location) {
        // Clearing the whole map removes the earlier marker, so only one pin shows at a time.
        m_Map.clear();

        Location tempLocation = new Location("");
        tempLocation.setLatitude(location.latitude);
        tempLocation.setLongitude(location.longitude);

        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.geo_pin_32);
        LatLng GeoPin = new LatLng(location.latitude, location.longitude);
        MarkerOptions geoPinOption = new MarkerOptions().position(GeoPin).icon(icon);
        geoPin_Marker = m_Map.addMarker(geoPinOption);

        // Each tap overwrites the previous coordinates, and Setting_Process sends whichever pair
        // was set last.
        geopin_lat = location.latitude;
        geopin_lng = location.longitude;
    }

    private void Setting_Process(){
        // chat_id goes in the URL path; the latitude and longitude are passed to geo_pin_insert as
        // doubles.
        String url = "https://api.chatapp.example/index.php/chat/geo_pin_insert/"+chat_id;
        ChatService callbackService = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = callbackService.geo_pin_insert(url, geopin_lat, geopin_lng);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        Intent intent = new Intent();
                        // The caller gets back, as doubles, the same coordinates that were sent.
                        intent.putExtra("lat", geopin_lat);
                        intent.putExtra("lng", geopin_lng);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }
}
