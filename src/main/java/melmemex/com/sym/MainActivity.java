/*
 * Hosts the main screen: a four-page ViewPager tied to a TabLayout whose custom tab views show a
 * title, an on/off icon and a chat count badge. onCreate sends device and phone info, builds the
 * tabs, checks for pending chat-room invites, wires the tab listener that uses lastTab to swap
 * colours and icons, asks the application instance for location permission, and fetches the chat
 * count. onResume checks the GPS provider and, when it is off, shows a non-cancelable dialog that
 * either closes the activity or opens location settings. The location listener, registered in
 * getLocationPermission, stores each fix as lat/lng strings in the "user" preferences and passes
 * it to GPS_Func. Network calls through Retrofits carry the "jwt_new" string from the same
 * preferences.
 */
package melmemex.com.sym;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.GNB_count;
import melmemex.com.sym.Model.Share_invite_list;
import melmemex.com.sym.chat.Fragment_main_Chat;
import melmemex.com.sym.connected.Fragment_main_Connected;
import melmemex.com.sym.func_util.GPS_Func;
import melmemex.com.sym.func_util.PhoneNumber_send;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.more.Fragment_main_More;
import melmemex.com.sym.share.Fragment_main_share;
import melmemex.com.sym.share.option.Activity_Invite_Popup;
import melmemex.com.sym.support.MainTabAdapter;
import melmemex.com.sym.util.BackPressCloseHandler;

public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, kept as a field so the anonymous listeners and callbacks below can pass
     * it where a Context is needed.
     */
    Context m_Context;
    ViewPager viewPager;
    MainTabAdapter mainTabAdapter;
    TabLayout tabLayout;

    /**
     * Index of the tab currently drawn as selected. The tab listener reads it to grey out and
     * switch off the previous tab, then overwrites it. It starts at 0 to match the initial current
     * item and the coloured first tab.
     */
    int lastTab = 0;
    LocationManager mLM;
    AlertDialog gpsDialog; // 떠 있는 GPS 안내창 (다시 resume 되어도 겹쳐 띄우지 않는다)

    /**
     * The "user" preferences: the "jwt_new" value is read for every Retrofits call, and
     * "lat"/"lng" are written by the location listener.
     */
    SharedPreferences pref;

    private BackPressCloseHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        // APP 기기 정보 및 전화번호 확인
        PhoneNumber_send PN = new PhoneNumber_send(m_Context);
        PN.sendProcess();

        // InitGNB must run before TabSelect and TalkNoti, because both read tabLayout and the
        // custom tab views it creates.
        InitGNB();

        TabSelect(); //Tab 클릭 시

        GlobalApplication.instance.getLocationPermission();

        backPressCloseHandler = new BackPressCloseHandler(this);

        TalkNoti();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back from the location settings screen checks
        // again. The gpsDialog guard keeps a second dialog from being stacked on one still
        // showing.
        checkGPSService(); //GPS 켬 확인
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so what a back press does is decided entirely by the handler.
        backPressCloseHandler.onBackPressed();
    }

    // GNB
    private void InitGNB() {

        viewPager = findViewById(R.id.main_viewpager);
        tabLayout = findViewById(R.id.main_tablayout);

        // With four pages, a limit of 3 keeps every page's fragment created whichever page is
        // current.
        viewPager.setOffscreenPageLimit(3);

        // The order of addFragment calls fixes tab positions 0 to 3. The listener's if-chains map
        // positions to drawables, and TalkNoti treats position 1 as the chat tab.
        mainTabAdapter = new MainTabAdapter(getSupportFragmentManager());
        mainTabAdapter.addFragment(new Fragment_main_Connected(), getString(R.string.gnb_connected), R.drawable.ic_gnb_mypage_on);
        mainTabAdapter.addFragment(new Fragment_main_Chat(), getString(R.string.gnb_chat), R.drawable.ic_gnb_chat_off);
        mainTabAdapter.addFragment(new Fragment_main_share(), getString(R.string.local_chat), R.drawable.ic_gnb_local_off);
        mainTabAdapter.addFragment(new Fragment_main_More(), getString(R.string.gnb_more), R.drawable.ic_gnb_more_off);

        viewPager.setAdapter(mainTabAdapter);

        // This creates one tab per adapter page, so getTabAt(i) in the loop below refers to an
        // existing tab.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < mainTabAdapter.getCount(); i++) {

            // Each custom view holds customTabText, customTabImg and the customTab_cnt badge used
            // by TalkNoti. It is inflated without a parent and then attached to the tab.
            LinearLayout tabLinear = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_tab, null);

            TextView textView = tabLinear.findViewById(R.id.customTabText);
            ImageView imageView = tabLinear.findViewById(R.id.customTabImg);

            imageView.setImageResource(mainTabAdapter.getImage(i));

            textView.setText(mainTabAdapter.getPageTitle(i));
 
            // Only the first tab starts in the primary colour, matching its "on" icon. The others
            // keep the layout's default colour and their "off" icons.
            if (i == 0) {
                textView.setTextColor(getColor(R.color.colorPrimary));
            }
            tabLayout.getTabAt(i).setCustomView(tabLinear);
        }

        viewPager.setCurrentItem(0);

        //채팅방 초대 수락여부 팝업 체크
        Local_Invite_check();

    }

    private void TabSelect() {
        // This is a subclass of the pager-syncing listener. It restyles the tabs first, then lets
        // super move the ViewPager to the chosen page.
        TabLayout.ViewPagerOnTabSelectedListener mlis = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The previous tab's views are looked up before lastTab is overwritten further
                // down.
                TextView lastTextView = tabLayout.getTabAt(lastTab).getCustomView().findViewById(R.id.customTabText);
                ImageView lastImageView = tabLayout.getTabAt(lastTab).getCustomView().findViewById(R.id.customTabImg);

                TextView textView = tab.getCustomView().findViewById(R.id.customTabText);
                ImageView imageView = tab.getCustomView().findViewById(R.id.customTabImg);

                textView.setTextColor(getColor(R.color.colorPrimary));
                lastTextView.setTextColor(getColor(R.color.textColor_gray));

                // The newly selected position gets its "on" drawable. Glide is given the
                // application context, so the load is not tied to this activity's lifecycle.
                if (tab.getPosition() == 0) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_mypage_on)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                } else if (tab.getPosition() == 1) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_chat_on)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                } else if (tab.getPosition() == 2) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_local_on)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                } else if (tab.getPosition() == 3) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_more_on)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                }

                // The previous tab gets its "off" drawable. For example, going from chat (1) to
                // more (3) colours tab 3 and loads ic_gnb_more_on, greys tab 1 and loads
                // ic_gnb_chat_off, and then sets lastTab to 3.
                if (lastTab == 0) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_mypage_off)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(lastImageView);
                } else if (lastTab == 1) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_chat_off)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(lastImageView);
                } else if (lastTab == 2) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_local_off)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(lastImageView);
                } else if (lastTab == 3) {
                    Glide.with(m_Context.getApplicationContext())
                            .load(R.drawable.ic_gnb_more_off)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(lastImageView);
                }

                lastTab = tab.getPosition();

                // This switches the ViewPager to the tab's position.
                super.onTabSelected(tab);
            }

        };

        tabLayout.addOnTabSelectedListener(mlis);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; everything is passed straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //위치 확인
    private boolean getLocationPermission() {
        // Only coarse location decides the branch. When it is missing, permission is requested
        // with request code 200 and false is returned at once, so updates start only when this is
        // called again after the grant.
        int permissionCheck = ActivityCompat.checkSelfPermission(m_Context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) m_Context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    200);
            return false;
        } else {
            mLM = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
            // Both providers report to the same listener at most every 2000 ms or after 3 m of
            // movement (GPS only with fine location, which it needs). Whichever fix arrives last
            // is the one left stored.
            mLM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    2000,
                    3,
                    mLocationListener);
            // The GPS provider is registered only when fine location is already granted. Otherwise
            // only network fixes arrive.
            if (ActivityCompat.checkSelfPermission(m_Context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        2000,
                        3,
                        mLocationListener);

           // After registering, the GPS-off dialog is shown when needed.
           checkGPSService();

            return true;
        }
    }


    //위치관련 리스너
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A null fix is skipped, so nothing stored or sent is overwritten.
            if (location == null) {
                return;
            }

            // Both branches do the same thing: store the coordinates as decimal strings and
            // forward them to GPS_Func. Fixes from any other provider are ignored.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lat", String.valueOf(location.getLatitude()));
                editor.putString("lng", String.valueOf(location.getLongitude()));
                // apply() writes to disk asynchronously, so the callback does not block.
                editor.apply();

                GPS_Func.Gps_Update(m_Context, String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()));

            } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lat", String.valueOf(location.getLatitude()));
                editor.putString("lng", String.valueOf(location.getLongitude()));
                editor.apply();

                GPS_Func.Gps_Update(m_Context, String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()));
            }
        }

        // Provider on/off events are ignored here. The GPS state is checked only in
        // checkGPSService.
        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Returns true only when the GPS provider is enabled. Otherwise it returns false, after
     * showing the dialog unless one is already showing. Network location alone still triggers the
     * dialog.
     */
    public boolean checkGPSService() {
        boolean isGPSEnabled = false;
        LocationManager manager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            if (gpsDialog != null && gpsDialog.isShowing()) return false;
            View view = getLayoutInflater().inflate(R.layout.dialog_googlemap, null);
            TextView title = view.findViewById(R.id.dialog_finish_title);
            TextView cancel = view.findViewById(R.id.post_end_cancel);
            TextView ok = view.findViewById(R.id.post_end_ok);

            title.setText(getString(R.string.gps_open_des));

            AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
            builder.setView(view);
            // The dialog cannot be cancelled, so the user has to choose one of its two buttons.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            // The dialog is stored before it is shown, so a later resume sees it as showing and
            // does not open another.
            gpsDialog = dialog;

            dialog.show();

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Choosing cancel closes the main activity itself, not just the dialog.
                    finish();

                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // After the settings screen, onResume runs the GPS check again.
                    dialog.dismiss();
                    Intent gpsOptionsIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    gpsOptionsIntent
                            .addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(gpsOptionsIntent);

                }
            });
        } else {
            isGPSEnabled = true;
        }
        return isGPSEnabled;

    }
    /**
     * Fills the badge on the chat tab (position 1) with the chat count. It returns early if the
     * tabs have not been built yet.
     */
    public void TalkNoti(){

        if (tabLayout == null) {
            return;
        }

        // requireNonNull throws if tab 1 or its custom view is missing, before any request is
        // made.
        TextView noti = Objects.requireNonNull(Objects.requireNonNull(tabLayout.getTabAt(1)).getCustomView()).findViewById(R.id.customTab_cnt);

        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        service.gnb_count().enqueue(new Callback<GNB_count>() {
            @Override
            public void onResponse(Call<GNB_count> call, Response<GNB_count> response) {
                // For example, chat "3" shows the badge with "3". A count of "0", an empty string,
                // null or an unsuccessful response hides the badge and clears its text.
                if(response.isSuccessful() && response.body().chat != null && !response.body().chat.equals("") && !response.body().chat.equals("0")){
                    noti.setVisibility(View.VISIBLE);
                    noti.setText(response.body().chat);
                }else{
                    noti.setVisibility(View.GONE);
                    noti.setText("");
                }

            }

            @Override
            public void onFailure(Call<GNB_count> call, Throwable t) {

            }
        });
    }
    //채팅방 초대 수락여부 팝업 체크
    private void Local_Invite_check(){
        // The popup activity is launched only when the body's status is "200" and the invite list
        // is non-empty. The list is passed under the "ask" extra.
        ShareService service = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        service.share_room_invite_list().enqueue(new Callback<Share_invite_list>() {
            @Override
            public void onResponse(Call<Share_invite_list> call, Response<Share_invite_list> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        ArrayList<Share_invite_list.Data> data = response.body().data;
                        if(data != null && data.size() > 0){
                            Intent intent = new Intent(m_Context, Activity_Invite_Popup.class);
                            intent.putExtra("ask", data);
                            startActivity(intent);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Share_invite_list> call, Throwable t) {

            }
        });
    }

}
