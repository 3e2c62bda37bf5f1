/*
 * Shows a Google map with markers for case data, clinic and hospital categories, mask sellers and
 * a fixed-area overlay, each fetched with Retrofit from the app's server. onCreateView inflates
 * the layout, wires the title, tab and location buttons, and asks the MapView for its map
 * asynchronously. When the map has loaded, the camera centres on the location saved in the "user"
 * preferences, or on default coordinates when none is saved. Each tab tap clears the map and
 * recolours the tabs. It then stores the visible bounds in the shared lat1/lng1/lat2/lng2 fields
 * and starts requests whose callbacks replace a list field and draw markers from it. The refresh
 * icon finds the active tab by its text colour, and the fragment forwards every lifecycle callback
 * to the MapView.
 */
package melmemex.com.sym.corona;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Corona_Mask;
import melmemex.com.sym.Model.Corona_Model;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.CommonService;
import melmemex.com.sym.util.Date_Util;
import melmemex.com.sym.util.Image_Util;

/**
 * Also the map-ready callback for the MapView, and declares itself a receiver of permission
 * results. No permission request or result handler is present in this class.
 */
public class Fragment_main_Corona extends Fragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set in onAttach, and in onCreate if still null. Used for resources, colours, preferences and
     * dialogs.
     */
    private Context m_Context;
    private ViewGroup view;
    private MapView mapView;
    /**
     * Null until onMapReady runs. The click listener and the location button check this before
     * touching the map.
     */
    GoogleMap googleMap;
    LinearLayout mask_count_ly;
    TextView corona_tab1,corona_tab2,corona_tab3,corona_tab4,corona_tab5;

    double lat1,lat2,lng1,lng2; // 지도의 x,y 좌표값
    /**
     * Replaced as a whole by each successful category or list response. setMarker then draws from
     * it.
     */
    private ArrayList<Corona_Model.Data> mCoronaData;
    /**
     * Filled only by Corona_redzone responses and read by setRedZoonMarker. It is kept apart from
     * mCoronaData so that a category load does not overwrite it.
     */
    private ArrayList<Corona_Model.Data> mCoronaRedZoon;
    /**
     * Replaced by each mask response and drawn by MaskSetMarker.
     */
    private ArrayList<Corona_Mask.Data> mMaskData;


    // Shared Preferences
    private SharedPreferences pref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach normally sets the context first. This falls back to the host activity if it is
        // still null.
        if(m_Context == null) m_Context = getActivity();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView is not a fragment, so it needs every lifecycle event passed on by hand to
        // keep its map state and rendering in step.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onLowMemory(){
        super.onLowMemory();
        mapView.onLowMemory();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context that the rest of the class uses for getColor, getString, preferences
        // and dialogs.
        m_Context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mapView is assigned in onCreateView, which runs before this callback. That order is what
        // lets the MapView's own onCreate receive the saved state here.
        if(mapView != null) mapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Kept in the view field because TitleFunc, InitView and my_location all look up their
        // views through it.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_main_corona, container, false);

        // Shared Preferences Init
        pref = m_Context.getSharedPreferences("user",Context.MODE_PRIVATE);

        // The title and tab listeners are wired before the map exists. Until onMapReady fires,
        // mClickListener ignores every tap except the cancel button.
        TitleFunc();
        InitView();
        mapView = view.findViewById(R.id.googleMap);
        // Returns at once. onMapReady is called later with the map, and only then does googleMap
        // become non-null.
        mapView.getMapAsync(this);
        my_location(); // my location button
        return view;
    }

    // TitleBar
    private void TitleFunc() {
        TextView title = (TextView) view.findViewById(R.id.titleBar_title);
        title.setText(m_Context.getString(R.string.waye_corona));
        // list
        LinearLayout btn1 = (LinearLayout) view.findViewById(R.id.title_icon1);
        btn1.setOnClickListener(mClickListener);
        // help
        LinearLayout btn2 = (LinearLayout) view.findViewById(R.id.title_icon2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Help_Dialog();
            }
        });
        // The help button gets a listener but is hidden, so Help_Dialog cannot be reached from the
        // title bar while it stays GONE.
        btn2.setVisibility(View.GONE);
    }

    // Desc. initView
    private void InitView() {
        // The mask count panel is hidden by every tab tap and by its own cancel button.
        mask_count_ly = (LinearLayout) view.findViewById(R.id.mask_count_ly);
        LinearLayout back = (LinearLayout) view.findViewById(R.id.corona_mask_info_cancel);
        corona_tab1 = (TextView) view.findViewById(R.id.corona_tab1);
        corona_tab2 = (TextView) view.findViewById(R.id.corona_tab2);
        corona_tab3 = (TextView) view.findViewById(R.id.corona_tab3);
        corona_tab4 = (TextView) view.findViewById(R.id.corona_tab4);
        corona_tab5 = (TextView) view.findViewById(R.id.corona_tab5);
        // list
        back.setOnClickListener(mClickListener);
        corona_tab1.setOnClickListener(mClickListener);
        corona_tab2.setOnClickListener(mClickListener);
        corona_tab3.setOnClickListener(mClickListener);
        corona_tab4.setOnClickListener(mClickListener);
        corona_tab5.setOnClickListener(mClickListener);
    }

    /**
     * Shared by the refresh icon, the five tabs and the cancel button, and it dispatches on the
     * view id. The selected tab is not stored in a field: it is whichever tab's text currently has
     * the primary colour.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // 지도가 준비되기 전에는 탭과 새로고침을 받지 않는다
            if(googleMap == null && id != R.id.corona_mask_info_cancel) return;
            // Refresh clears the map and re-queries the current visible bounds for the active tab
            // only. If no tab has the primary colour, only the user's marker is redrawn.
            if(id == R.id.title_icon1){
                googleMap.clear();
                // Tab 1 loads both the "all" category and the mask list for the same bounds. The
                // two async responses then add their markers to the map independently.
                if(corona_tab1.getCurrentTextColor() == m_Context.getColor(R.color.colorPrimary)){
                    MapProjection();
                    Corona_NewDataLoad_item("all",lat1,lng1,lat2,lng2);
                    Corona_MaskLoad_item(lat1,lng1,lat2,lng2);
                }
                else if(corona_tab2.getCurrentTextColor() == m_Context.getColor(R.color.colorPrimary)){
                    MapProjection();
                    Corona_NewDataLoad_item("corona",lat1,lng1,lat2,lng2);
                }
                else if(corona_tab3.getCurrentTextColor() == m_Context.getColor(R.color.colorPrimary)){
                    MapProjection();
                    Corona_MaskLoad_item(lat1,lng1,lat2,lng2);
                }
                else if(corona_tab4.getCurrentTextColor() == m_Context.getColor(R.color.colorPrimary)){
                    MapProjection();
                    Corona_NewDataLoad_item("clinic",lat1,lng1,lat2,lng2);
                }
                else if(corona_tab5.getCurrentTextColor() == m_Context.getColor(R.color.colorPrimary)){
                    MapProjection();
                    Corona_NewDataLoad_item("hospital",lat1,lng1,lat2,lng2);
                }
                // Runs right after clear() and before any response arrives, so the user's pin is
                // drawn even if the requests fail.
                myMarkerSet();
            }
            else if(id == R.id.corona_tab1){
                // clear() comes first, so markers from the earlier tab are gone before new
                // requests start. The responses draw onto the empty map when they arrive.
                googleMap.clear();
                mask_count_ly.setVisibility(View.GONE);
                corona_tab1.setTextColor(m_Context.getColor(R.color.colorPrimary));
                corona_tab2.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab3.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab4.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab5.setTextColor(m_Context.getColor(R.color.textColor_black));
                // Must run before the loaders, because they read the lat1/lng1/lat2/lng2 fields
                // that it sets.
                MapProjection();
                Corona_NewDataLoad_item("all",lat1,lng1,lat2,lng2);
                Corona_MaskLoad_item(lat1,lng1,lat2,lng2);
                // The overlay query always uses the same fixed box, whatever the visible region
                // is. It fills mCoronaRedZoon rather than mCoronaData.
                Corona_redzone("redzone",38.821774427283984,125.15080612152815,33.11326967410422,129.819471873343);
                myMarkerSet();
            }
            else if(id == R.id.corona_tab2){
                googleMap.clear();
                mask_count_ly.setVisibility(View.GONE);
                corona_tab1.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab2.setTextColor(m_Context.getColor(R.color.colorPrimary));
                corona_tab3.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab4.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab5.setTextColor(m_Context.getColor(R.color.textColor_black));
                MapProjection();
                Corona_NewDataLoad_item("corona",lat1,lng1,lat2,lng2);
                Corona_redzone("redzone",38.821774427283984,125.15080612152815,33.11326967410422,129.819471873343);
                myMarkerSet();
            }
            else if(id == R.id.corona_tab3){
                googleMap.clear();
                mask_count_ly.setVisibility(View.GONE);
                corona_tab1.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab2.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab3.setTextColor(m_Context.getColor(R.color.colorPrimary));
                corona_tab4.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab5.setTextColor(m_Context.getColor(R.color.textColor_black));
                MapProjection();
                Corona_MaskLoad_item(lat1,lng1,lat2,lng2);
                Corona_redzone("redzone",38.821774427283984,125.15080612152815,33.11326967410422,129.819471873343);
                myMarkerSet();
            }
            else if(id == R.id.corona_tab4){
                googleMap.clear();
                mask_count_ly.setVisibility(View.GONE);
                corona_tab1.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab2.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab3.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab4.setTextColor(m_Context.getColor(R.color.colorPrimary));
                corona_tab5.setTextColor(m_Context.getColor(R.color.textColor_black));
                MapProjection();
                Corona_NewDataLoad_item("clinic",lat1,lng1,lat2,lng2);
                Corona_redzone("redzone",38.821774427283984,125.15080612152815,33.11326967410422,129.819471873343);
                myMarkerSet();
            }
            else if(id == R.id.corona_tab5){
                googleMap.clear();
                mask_count_ly.setVisibility(View.GONE);
                corona_tab1.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab2.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab3.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab4.setTextColor(m_Context.getColor(R.color.textColor_black));
                corona_tab5.setTextColor(m_Context.getColor(R.color.colorPrimary));
                MapProjection();
                Corona_NewDataLoad_item("hospital",lat1,lng1,lat2,lng2);
                Corona_redzone("redzone",38.821774427283984,125.15080612152815,33.11326967410422,129.819471873343);
                myMarkerSet();
            }
            else if(id == R.id.corona_mask_info_cancel){
                // Only hides the panel. It needs no map, which is why the null-map guard above
                // lets this id through.
                mask_count_ly.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Assigned before the load callback is registered, so myMarkerSet and the camera moves
        // inside it use a ready map.
        this.googleMap = googleMap;
        // Waits for the map to finish its first render before moving the camera and adding
        // markers.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                // move the camera to the saved location
                double lat,lng;
                // An empty saved lat means no location. In that case no user marker or mask data
                // is loaded, and the camera goes to the built-in coordinates.
                if(!pref.getString("lat","").equals("")) {
                    lat = Double.valueOf(pref.getString("lat",""));
                    lng = Double.valueOf(pref.getString("lng",""));
                    myMarkerSet();
                    // Loads the first page of mask sellers near the saved point. This is the only
                    // call that uses the point-based mask endpoint.
                    Corona_MaskLoad(lat,lng,"1");
                }
                else{ // default when no location is saved
                    lat = 37.123;
                    lng = 127.456;
                }
                LatLng latLng = new LatLng(lat, lng);
                // Zoom 15 is used here and by the location button, so both give the same view
                // scale.
                CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

            }
        });
    }

    // marker at the user's saved location
    private void myMarkerSet() {
        // Callers may invoke this unconditionally. With no saved lat it adds nothing.
        if(pref.getString("lat","").equals("")) return;
        double lat = Double.valueOf(pref.getString("lat",""));
        double lng = Double.valueOf(pref.getString("lng",""));
        LatLng latLng = new LatLng(lat, lng);
        Bitmap bitmap = Image_Util.getBitmapFromVectorDrawable(m_Context, R.drawable.ic_my_pin_maincolor);
        // The vector drawable is turned into a bitmap and scaled to 100x100 pixels. Anchor 0.5/0.5
        // puts the icon's centre on the coordinate rather than its bottom edge.
        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                .anchor(0.5f,0.5f)
                .position(latLng));
    }

    // Desc. dialogHelp
    private void Help_Dialog(){
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_corona_help);
        // A transparent window background lets the dialog layout's own shape show, instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Desc. redzone
    private void setRedZoonMarker(){
        // Rows whose lat is null, the text "null" or "0" are skipped before parsing. lng is parsed
        // without a check, so it must be numeric whenever lat passes.
        for(int i=0;i<mCoronaRedZoon.size(); i++){
            if(mCoronaRedZoon.get(i).lat == null || mCoronaRedZoon.get(i).lat.equals("null") || mCoronaRedZoon.get(i).lat.equals("0"))
                continue;
            LatLng latLng = new LatLng(Double.parseDouble(mCoronaRedZoon.get(i).lat), Double.parseDouble(mCoronaRedZoon.get(i).lng));
            // Only rows of type "redzone" are drawn, at 100x100 pixels, which is larger than the
            // 60x60 redzone pins in setMarker.
            if(mCoronaRedZoon.get(i).type.equals("redzone")){
                // marker
                Bitmap bitmap = Image_Util.getBitmapFromVectorDrawable(m_Context, R.drawable.geo_pin_32);
                Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                String msg = "";
                // The title is picked by exact string match of lat and lng against three fixed
                // pairs, with the row's amount appended. Any other pair keeps an empty title.
                if(mCoronaRedZoon.get(i).lat.equals("35.647345") && mCoronaRedZoon.get(i).lng.equals("128.734383")) msg = "\uccad\ub3c4\uad70 (\ud2b9\ubcc4\uc7ac\ub09c\uc9c0\uc5ed) \ud655\uc9c4\uc790 "+mCoronaRedZoon.get(i).amount+"\uba85";
                else if(mCoronaRedZoon.get(i).lat.equals("35.825006") && mCoronaRedZoon.get(i).lng.equals("128.741565")) msg = "\uacbd\uc0b0\uc2dc (\ud2b9\ubcc4\uc7ac\ub09c\uc9c0\uc5ed) \ud655\uc9c4\uc790 "+mCoronaRedZoon.get(i).amount+"\uba85";
                else if(mCoronaRedZoon.get(i).lat.equals("35.871407") && mCoronaRedZoon.get(i).lng.equals("128.601747")) msg = "\ub300\uad6c (\ud2b9\ubcc4\uc7ac\ub09c\uc9c0\uc5ed) \ud655\uc9c4\uc790 "+mCoronaRedZoon.get(i).amount+"\uba85";
                googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                        .anchor(0.5f,0.5f)
                        .position(latLng)
                        .title(msg));
            }
        }
    }

    // Desc. corona data markers
    private void setMarker(){
        // Today's date in the same yyyy-MM-dd form is the first argument of the age calculation
        // below.
        String today = Date_Util.getToday("yyyy-MM-dd");
        for(int i=0;i<mCoronaData.size(); i++){

            if(mCoronaData.get(i).lat == null || mCoronaData.get(i).lat.equals("null") || mCoronaData.get(i).lat.equals("0"))
                continue;
            LatLng latLng = new LatLng(Double.parseDouble(mCoronaData.get(i).lat), Double.parseDouble(mCoronaData.get(i).lng));
            // Rows with no date can only produce a 60x60 redzone pin. Rows of any other type
            // without a date draw nothing.
            if(mCoronaData.get(i)._at == null || mCoronaData.get(i)._at.equals("null") || mCoronaData.get(i)._at.equals("")){
                if(mCoronaData.get(i).type.equals("redzone")){
                    Bitmap bitmap = Image_Util.getBitmapFromVectorDrawable(m_Context, R.drawable.geo_pin_32);
                    Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 60, 60, false);
                    String msg = "";
                    if(mCoronaData.get(i).lat.equals("35.647345") && mCoronaData.get(i).lng.equals("128.734383")) msg = "\uccad\ub3c4\uad70 (\ud2b9\ubcc4\uc7ac\ub09c\uc9c0\uc5ed) \ud655\uc9c4\uc790 "+mCoronaData.get(i).amount+"\uba85";
                    else if(mCoronaData.get(i).lat.equals("35.825006") && mCoronaData.get(i).lng.equals("128.741565")) msg = "\uacbd\uc0b0\uc2dc (\ud2b9\ubcc4\uc7ac\ub09c\uc9c0\uc5ed) \ud655\uc9c4\uc790 "+mCoronaData.get(i).amount+"\uba85";
                    else if(mCoronaData.get(i).lat.equals("35.871407") && mCoronaData.get(i).lng.equals("128.601747")) msg = "\ub300\uad6c (\ud2b9\ubcc4\uc7ac\ub09c\uc9c0\uc5ed) \ud655\uc9c4\uc790 "+mCoronaData.get(i).amount+"\uba85";
                    googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                            .anchor(0.5f,0.5f)
                            .position(latLng)
                            .title(msg));
                }
            }
            else{
                // Dated rows whose first seven characters equal "2020-02" are skipped. A date
                // shorter than seven characters throws here, the exception is printed, and the row
                // goes on to the type check.
                try{
                    if(mCoronaData.get(i)._at.substring(0,7).equals("2020-02")) continue;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Only type "corona" rows get markers in this branch. Clinic and hospital rows
                // from the other categories fall through and draw nothing here.
                if(mCoronaData.get(i).type.equals("corona")){
                    // marker
                    int color = 0; int drawable = 0;
                    // The age from Date_Util picks the tint and icon. For example, 8 is below 11
                    // but not below 7, so it gets the 55t red and ic_corona_marker2, while 12 gets
                    // the 35t red and marker1.
                    long diffDate = Date_Util.diffDate(today, mCoronaData.get(i)._at);
                    if(diffDate < 7){ // 0 ~ 6
                        color = m_Context.getColor(R.color.textColor_red_80t);
                        drawable = R.drawable.ic_corona_marker3;
                    }
                    else if(diffDate < 11){ // 7 ~ 10
                        color = m_Context.getColor(R.color.textColor_red_55t);
                        drawable = R.drawable.ic_corona_marker2;
                    }
                    else if(diffDate < 14){ // 11 ~ 13
                        color = m_Context.getColor(R.color.textColor_red_35t);
                        drawable = R.drawable.ic_corona_marker1;
                    }
                    else{ // 14~
                        drawable = R.drawable.ic_corona_center;
                    }
                    // color stays 0 only in the last bucket, so rows aged 14 or more draw neither
                    // a marker nor a circle even though a drawable was chosen.
                    if(color != 0) {
                        Bitmap bitmap = Image_Util.getBitmapFromVectorDrawable(m_Context, drawable);
                        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 60, 60, false);
                        // Each recent case gets a 60x60 icon titled with its date, plus a
                        // borderless filled circle of 50 metres radius in the same tint.
                        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                .anchor(0.5f, 0.5f)
                                .position(latLng)
                                .title(mCoronaData.get(i)._at));
                        // circle
                        googleMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(50)
                                .strokeWidth(0f)
                                .fillColor(color));
                    }
                }
            }
        }
    }

    private void MaskSetMarker(){
        for(int i=0;i<mMaskData.size(); i++){
            // Applies the same lat filter as the other marker methods, and lng is parsed
            // unchecked.
            if(mMaskData.get(i).lat == null || mMaskData.get(i).lat.equals("null") || mMaskData.get(i).lat.equals("0"))
                continue;
            LatLng latLng = new LatLng(Double.parseDouble(mMaskData.get(i).lat), Double.parseDouble(mMaskData.get(i).lng));
             // Only sellers whose remain_stat is exactly "plenty" get a green pin titled with the
             // seller's name. Every other status is left off the map.
             if(mMaskData.get(i).remain_stat.equals("plenty")){
                // marker
                Bitmap bitmap = Image_Util.getBitmapFromVectorDrawable(m_Context, R.drawable.ic_mask_sell_green);
                Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 60, 60, false);
                googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                        .anchor(0.5f,0.5f)
                        .position(latLng)
                        .title(mMaskData.get(i).name));
            }
        }
    }

    private void Corona_NewDataLoad(double lat,double lng,String category){
        // The category is placed in the URL path, and the point is sent as the service's lat and
        // lng arguments.
        String Full_url = "https://api.example/index.php/common/corona_list_call_in_chat/"+ category +"/android";

        Retrofits.createService(CommonService.class, pref.getString("jwt_new", ""))
                .corona_dist(Full_url, lat, lng)
                .enqueue(new Callback<Corona_Model>() {
                    @Override
                    public void onResponse(Call<Corona_Model> call, Response<Corona_Model> response) {
                        // Only a successful HTTP response whose body status string is "200"
                        // updates the data. Failures and other statuses leave the map as it is,
                        // with no message.
                        if(response.isSuccessful()){
                            Corona_Model Data = response.body();
                            if(Data.status.equals("200")){
                                // Replaces the list rather than appending to it. setMarker then
                                // adds to whatever is already on the map, so the caller's clear()
                                // decides what gets removed.
                                mCoronaData = Data.data;
                                setMarker();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Corona_Model> call, Throwable t) {
                    }
                });
    }

    /**
     * Sends the visible box as the north latitude, west longitude, south latitude and east
     * longitude, in the order MapProjection stores them.
     */
    private void Corona_NewDataLoad_item(String category, double lat1,double lng1,double lat2,double lng2){
        String Full_url = "https://api.example/index.php/common/corona_list_call_web/"+ category;

        Retrofits.createService(CommonService.class, pref.getString("jwt_new", ""))
                .corona_web(Full_url, lat1,lng1,lat2,lng2)
                .enqueue(new Callback<Corona_Model>() {
                    @Override
                    public void onResponse(Call<Corona_Model> call, Response<Corona_Model> response) {
                        if(response.isSuccessful()){
                            Corona_Model Data = response.body();
                            if(Data.status.equals("200")){
                                mCoronaData = Data.data;
                                setMarker();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Corona_Model> call, Throwable t) {
                    }
                });
    }

    /**
     * Same request shape as Corona_NewDataLoad_item, but the result goes into mCoronaRedZoon and
     * is drawn by setRedZoonMarker. This keeps it from replacing the category list.
     */
    private void Corona_redzone(String category, double lat1,double lng1,double lat2,double lng2){
        String Full_url = "https://api.example/index.php/common/corona_list_call_web/"+ category;

        Retrofits.createService(CommonService.class, pref.getString("jwt_new", ""))
                .corona_web(Full_url, lat1,lng1,lat2,lng2)
                .enqueue(new Callback<Corona_Model>() {
                    @Override
                    public void onResponse(Call<Corona_Model> call, Response<Corona_Model> response) {
                        if(response.isSuccessful()){
                            Corona_Model Data = response.body();
                            if(Data.status.equals("200")){
                                // Kept apart from mCoronaData, so a category response arriving
                                // later does not overwrite the overlay list.
                                mCoronaRedZoon = Data.data;
                                setRedZoonMarker();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Corona_Model> call, Throwable t) {
                    }
                });
    }

    /**
     * page is placed in the URL path. The only call passes "1" from the map-load callback.
     */
    private void Corona_MaskLoad(double lat,double lng,String page){
        String Full_url = "https://api.example/index.php/common/mast_list_call/"+ page;
        Retrofits.createService(CommonService.class, pref.getString("jwt_new", ""))
                .corona_mask_dist(Full_url, lat, lng)
                .enqueue(new Callback<Corona_Mask>() {
                    @Override
                    public void onResponse(Call<Corona_Mask> call, Response<Corona_Mask> response) {
                        if(response.isSuccessful()){
                            Corona_Mask Data = response.body();
                            if(Data.status.equals("200")){
                                // Replaces the mask list and draws the "plenty" sellers on top of
                                // what the map already shows.
                                mMaskData = Data.data;
                                MaskSetMarker();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Corona_Mask> call, Throwable t) {
                    }
                });
    }

    /**
     * The box-based mask request. The service builds its own URL, so only the four bounds are
     * passed.
     */
    private void Corona_MaskLoad_item(double lat1,double lng1,double lat2,double lng2){

        Retrofits.createService(CommonService.class, pref.getString("jwt_new", ""))
                .corona_mask_web(lat1,lng1,lat2,lng2)
                .enqueue(new Callback<Corona_Mask>() {
                    @Override
                    public void onResponse(Call<Corona_Mask> call, Response<Corona_Mask> response) {
                        if(response.isSuccessful()){
                            Corona_Mask Data = response.body();
                            if(Data.status.equals("200")){
                                // Empties the old list object before the field is pointed at the
                                // new one.
                                if(mMaskData != null) mMaskData.clear();
                                mMaskData = Data.data;
                                MaskSetMarker();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Corona_Mask> call, Throwable t) {
                    }
                });
    }

    // Desc. visible map bounds
    private void MapProjection(){
        // Reads the region the camera shows right now, so it must run after the map exists and
        // reflects the last camera move.
        VisibleRegion VR = googleMap.getProjection().getVisibleRegion();
        LatLngBounds bounds = VR.latLngBounds;
        LatLng tempNortheast = bounds.northeast;
        LatLng tempSouthwest = bounds.southwest;
        // lat1/lng1 hold the north-west corner and lat2/lng2 the south-east corner. For example,
        // northeast (37.6, 127.1) and southwest (37.5, 126.9) give lat1=37.6, lng1=126.9,
        // lat2=37.5, lng2=127.1.
        lat1 = tempNortheast.latitude;
        lng1 = tempSouthwest.longitude;
        lat2 = tempSouthwest.latitude;
        lng2 = tempNortheast.longitude;
    }

    // Desc. dialog
    private void Dialog_Select(){
        // Two-choice dialog: the first choice only closes it, and the second also records the date
        // before closing.
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.corona_basic_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView select1 = (TextView) dialog.findViewById(R.id.dialog_select1);
        TextView select2 = (TextView) dialog.findViewById(R.id.dialog_select2);
        // Event
        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves today's date under "today" with apply(), which writes the preference
                // asynchronously.
                String today = Date_Util.getToday("yyyy-MM-dd");
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("today",today);
                editor.apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Desc. move the camera to my location
    private void my_location(){
        // The button reads the saved location at tap time, not when it is wired, so a location
        // saved later is picked up.
        LinearLayout my_location = (LinearLayout) view.findViewById(R.id.my_location);
        my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values come from the same "user" preferences that onMapReady and
                // myMarkerSet read.
                String lat = pref.getString("lat", "");
                String lng = pref.getString("lng", "");
                // An empty saved lat means no location yet, and the button then does nothing, as it
                // does before the map is ready. As on map load, lng must have been saved along with
                // lat.
                if(!lat.equals("") && googleMap != null) {
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lng);
                    LatLng latLng = new LatLng(latitude, longitude);
                    CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(15).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                }
            }
        });
    }
}
