/*
 * Shows a single location on a Google map with a custom pin, and adjusts the title bar to the kind
 * of location it was opened for. onCreate reads the type, lat and lng extras, builds the title bar
 * from type, and asks the map fragment for its map. onMapReady then parses lat and lng, drops the
 * pin and centers the camera at zoom 15. The lat and lng extras must be strings that
 * Double.parseDouble accepts, and type must be present, since Init_TitleBar calls equals on it.
 */
package melmemex.com.sym.chat.where;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import melmemex.com.sym.R;

public class Activity_Where_Are_We extends AppCompatActivity implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback{
    Context m_Context;
    GoogleMap m_Map;
    SharedPreferences pref;
    MapFragment mapFragment;
    String type;
    String lat;
    String lng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_are_we);

        m_Context =this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        type   =getIntent().getStringExtra("type");
        lat =getIntent().getStringExtra("lat");
        lng =getIntent().getStringExtra("lng");

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                R.id.map);
        // The coordinates are already in fields before this call, because onMapReady reads them
        // when the map arrives later.
        mapFragment.getMapAsync(this);
        Init_TitleBar();
    }
    private void Init_TitleBar(){
        LinearLayout back = (LinearLayout)findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.titleBar_title);
        ImageView type_img =(ImageView)findViewById(R.id.titleBar_back_img);
        ImageView insert_img =(ImageView)findViewById(R.id.titleBar_back_img2);

        // "msg" hides both icons and shows the text title; it matches none of the branches below,
        // so both icons stay hidden.
        if(type.equals("msg")){
            type_img.setVisibility(View.GONE);
            insert_img.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
        // "here" and "where" each set their own icon, "pin-insert" shows the second image in place
        // of the first, and any other type leaves the layout as inflated.
        if(type.equals("here")){
            type_img.setImageResource(R.drawable.ic_chat_here);
        }else if(type.equals("where")){
            type_img.setImageResource(R.drawable.ic_chat_where);
        }else if(type.equals("pin-insert")){
            type_img.setVisibility(View.GONE);
            insert_img.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map =googleMap;
        LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        m_Map.addMarker(new MarkerOptions()
                .position(location)
                .icon(bitmapDescriptorFromVector(m_Context,R.drawable.geo_pin_32)));
        m_Map.moveCamera(CameraUpdateFactory.newLatLng(location));
        // This second move sets both center and zoom, so the pin ends up centered at zoom level
        // 15.
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }
    /**
     * Rasterizes a drawable resource into a bitmap marker icon, because map markers take a
     * BitmapDescriptor rather than a Drawable.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // The bounds must match the bitmap created next; with the default empty bounds the
        // drawable would draw nothing and the marker would be blank.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
