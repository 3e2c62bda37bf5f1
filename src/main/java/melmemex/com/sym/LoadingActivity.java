/*
 * Shows a splash screen that plays the logo animation once, then after three seconds sends the
 * user to the next screen and closes itself. onCreate reads the private "user" preferences, which
 * hold the saved token, user id, push token, policy flag and last coordinates. When a token is
 * stored, it also starts location updates; their listener writes lat/lng back to the same
 * preferences and reports them through GPS_Func. In parallel, it sends the stored push token to
 * the server and inspects any incoming scheme link, while onDestroy removes the location listener.
 */
package melmemex.com.sym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.func_util.GPS_Func;
import melmemex.com.sym.func_util.MyInfo_load;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.login.Activity_Permission_New;
import melmemex.com.sym.login.Activity_PolicyMain;
import melmemex.com.sym.login.LoginActivity_new;
import melmemex.com.sym.support.PermissionSupport;

public class LoadingActivity extends AppCompatActivity{
    Context m_Context;
    SharedPreferences pref;
    /**
     * Set only when getLocationPermission registers the listener, so it stays null when no token
     * is stored or coarse location is not granted; onDestroy checks this before unregistering.
     */
    LocationManager mLM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        m_Context=this;
        pref = getSharedPreferences("user", Activity.MODE_PRIVATE);
        LogoGif_Laod();

        // An empty string is the default for a missing key, so location tracking starts only for a
        // user with a saved token.
        if(!pref.getString("jwt_new","").equals("")){
            getLocationPermission();
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so SplashHandler runs on the UI thread after 3000 ms. FcmUpdate and
        // Sharing_Link below run at once, well before it.
        new Handler().postDelayed(new SplashHandler(), 3000);

        FcmUpdate();
        Sharing_Link();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        if(mLM != null) {
            // Stops callbacks so the listener no longer writes preferences or calls Gps_Update
            // once the activity is gone; clearing mLM keeps a second onDestroy from repeating
            // this.
            mLM.removeUpdates(mLocationListener);
            mLM = null;
        }
    }

    private class SplashHandler implements Runnable{
        public void run() {
            // Missing permissions take priority over everything else; only once they are all
            // granted do the stored token and policy flag decide between login, policy and main
            // screens.
            if (permissionCheck()) {
                if(pref.getString("jwt_new","").equals("")){
                    Intent intent = new Intent(m_Context, LoginActivity_new.class);
                    startActivity(intent);
                } else{
                    new MyInfo_load(m_Context).LoadProcess("0");//내정보불러오기
                    try{
                        // Only the exact value "complete" skips the policy screen; a missing key
                        // yields "" and opens Activity_PolicyMain with join_by "none". Any
                        // exception thrown in this block falls back to MainActivity.
                        if(pref.getString("policy","").equals("complete")){
                            Intent intent = new Intent(m_Context, MainActivity.class);
                            startActivity(intent);
                        }else{
                            Intent intent=new Intent(m_Context, Activity_PolicyMain.class);
                            intent.putExtra("join_by","none");
                            startActivity(intent);
                        }
                    }catch (Exception e){
                        Intent intent = new Intent(m_Context, MainActivity.class);
                        startActivity(intent);
                        e.printStackTrace();
                    }
                }
            } else {
                Intent intent = new Intent(m_Context, Activity_Permission_New.class);
                startActivity(intent);
            }
            // Runs on every path, so the loading screen is removed whichever screen was started
            // and cannot be returned to.
            finish();
        }
    }
    private boolean permissionCheck(){
        PermissionSupport pm = new PermissionSupport(LoadingActivity.this, m_Context);
        if(!pm.checkPermissions()){
            return false;
        }
        return true;
    }

    private void FcmUpdate(){
        // Both the user id and the push token must be stored, otherwise no request is sent. The
        // call is authorized with the saved token and queued on Retrofit's background thread, so
        // onCreate does not wait for it.
        String user_id=pref.getString("id","");
        String FCMcode=pref.getString("deviceFCM","");

        if(!user_id.equals("") && !FCMcode.equals("")){
            Call<Basic_Model> fcmcall=Retrofits.createService(UserService.class, pref.getString("jwt_new","")).updateFCM(FCMcode);
            fcmcall.enqueue(new Callback<Basic_Model>() {
                @Override public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                    response.isSuccessful();
                }
                @Override public void onFailure(Call<Basic_Model> call, Throwable t) {}
            });
        }
    }
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location==null) return;
            // Fixes from the GPS and network providers are stored the same way, as decimal strings
            // under "lat" and "lng", and fixes from any other provider are ignored. A later fix
            // overwrites an earlier one, so the preferences always hold the most recent
            // coordinates.
            if ( location.getProvider().equals( LocationManager.GPS_PROVIDER)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lat", String.valueOf(location.getLatitude()));
                editor.putString("lng", String.valueOf(location.getLongitude()));
                editor.apply();

                GPS_Func.Gps_Update(m_Context, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));//gps업데이트
            } else if ( location.getProvider().equals(LocationManager.NETWORK_PROVIDER) ) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lat", String.valueOf(location.getLatitude()));
                editor.putString("lng", String.valueOf(location.getLongitude()));
                editor.apply();

                GPS_Func.Gps_Update(m_Context, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));//gps업데이트
            }
        }

        public void onProviderDisabled(String provider) {

        }
        public void onProviderEnabled(String provider) { }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    };
    private boolean getLocationPermission() {

        // Acquire a reference to the system Location Manager
        if (ActivityCompat.checkSelfPermission(m_Context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // Request code 200 tags this request. Updates are not registered in this call, and
            // false is returned, a value onCreate does not read.
            ActivityCompat.requestPermissions((Activity)m_Context, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 200);

            return false;
        }else{
            // Asks for updates every 100 ms or 1 m of movement from the network provider, and from
            // the GPS provider when fine location is granted too (GPS needs it).
            mLM = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
            // 네트워크 프로바이더를 통한 요청(권한체크)
            mLM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, mLocationListener);

            // GPS 프로바이더를 통한 요청
            if (ActivityCompat.checkSelfPermission(m_Context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mLocationListener);
            return true;
        }
    }
    @Override
    public void onBackPressed() {}
    /**
     * Logs a Base64 digest of each signing certificate of the named package under the tag
     * "keyhash". "SHA" resolves to SHA-1 in the standard providers. Base64.DEFAULT appends a line
     * break to each value. A package-lookup failure or any other exception is printed and not
     * rethrown.
     */
    public static void getPackageHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("melmemex.com.sym", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("keyhash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the animated logo through the application context, so the request is not tied to this
     * activity's lifecycle.
     */
    private void LogoGif_Laod(){
        ImageView intro_logo_img=this.findViewById(R.id.intro_logo);
        Glide.with(m_Context.getApplicationContext()).load(R.drawable.logo_gif) .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if(drawable instanceof GifDrawable){
                    GifDrawable gd=(GifDrawable)drawable;
                    // Only an animated GIF result gets this; a loop count of 1 plays the animation
                    // a single time instead of repeating.
                    gd.setLoopCount(1);
                }

                // Returning false lets Glide go on to place the drawable into intro_logo_img;
                // returning true would leave the view empty.
                return false;
            }
        }).into(intro_logo_img);
    }

    /**
     * Acts only when the launching intent carries a data URI whose scheme matches the app's custom
     * one and which has a contents query parameter. It reads the kind and contents parameters into
     * locals; intents without data pass through untouched.
     */
    private void Sharing_Link(){
        Intent intent= getIntent();
        if (intent != null) {
            if (intent.getData() == null) {
            } else {
                //스킴과 작동하는 부분임.pollytellyandroidscheme://contents?kind=lecture&contents=2f662f66
                if (intent.getData().getScheme().equals("pollytellyandroidscheme")) {
                    Uri uri = getIntent().getData();
                    if (uri != null && uri.getQueryParameter("contents") != null) {
                        String contents_kind = uri.getQueryParameter("kind");
                        char[] tmp_contents=uri.getQueryParameter("contents").toCharArray();
                        String contents_key="";
                        for (int i = 0; i < tmp_contents.length; i++) {
                            char tmp =tmp_contents[i];
                            contents_key+=tmp;
                            i++;//문자열 하나 씹어야함
                        }
                        contents_key=uri.getQueryParameter("contents");
                    }
                }

            }
        }
    }

}
