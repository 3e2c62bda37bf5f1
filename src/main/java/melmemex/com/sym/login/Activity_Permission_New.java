/*
 * Shows a permission screen whose confirm view asks for runtime permissions through
 * PermissionSupport, then opens the login screen or MainActivity depending on whether a saved
 * "jwt_new" token exists. onCreate only wires the confirm view; a tap goes through
 * permissionCheck, and the system's answer comes back in onRequestPermissionsResult. A denied
 * background location permission keeps the user here, either by opening the app's settings page or
 * by asking again. Every other outcome ends in Next_Process, which starts the next screen and
 * finishes this one.
 */
package melmemex.com.sym.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.support.PermissionSupport;

public class Activity_Permission_New extends AppCompatActivity {

    Context m_Context;
    PermissionSupport permission;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_new);

        m_Context = Activity_Permission_New.this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        // 다시 만들어진 화면(회전 등)에도 권한 결과가 올 수 있어 여기서 만든다.
        permission = new PermissionSupport(this, m_Context);

        // Only attaches the click listener, so no permission prompt appears until the user taps
        // the confirm view.
        Permission_Request();
    }

    /**
     * Runtime permissions only exist from API 23. Below that, or with nothing missing (e.g. back
     * from the settings), it moves on at once.
     */
    private void permissionCheck() {
        if (Build.VERSION.SDK_INT >= 23 && !permission.checkPermissions()) {
            permission.requestPermission();
        } else {
            Next_Process();
        }
    }

    private void Permission_Request() {
        TextView ok = ((TextView) findViewById(R.id.permission_ok));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionCheck();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A true result moves on directly; false means something was denied, and the loop below
        // looks only for a denied background location entry.
        if (!permission.permissionResult(requestCode, permissions, grantResults)) {

            // Set when a denied background location permission is being handled instead of moving on
            boolean backgroundDenied = false;

            // permissions and grantResults are parallel arrays, so index i names the permission
            // whose result is at index i; an empty result skips the loop and moves on.
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        // After a denial, false here means the system will no longer show the
                        // request dialog, so the settings page is the only route; true lets
                        // requestPermission ask again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            AppSettingsView();
                            Toast.makeText(m_Context, "설정에서 위치권한을 항상허용으로 되어 있어야 모든 서비스를 이용할 수 있습니다", Toast.LENGTH_LONG).show();
                        } else {
                            permission.requestPermission();
                        }
                        backgroundDenied = true;
                        // Stops at the first denied background location entry, so settings or a
                        // new request is triggered only once.
                        break;
                    }
                }
            }

            if (!backgroundDenied) {
                Next_Process();
            }

        } else {
            Next_Process();
        }
    }

    /**
     * An empty "jwt_new" (also the default when the key is missing) sends the user to login; any
     * stored token goes to MainActivity.
     */
    private void Next_Process() {
        if (pref.getString("jwt_new", "").equals("")) {
            Intent intent = new Intent(m_Context, LoginActivity_new.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(m_Context, MainActivity.class);
            startActivity(intent);
        }

        // Finishing takes this screen off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private void AppSettingsView() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // 201 is the request code that onActivityResult matches below.
        startActivityForResult(intent, 201);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            // Coming back from settings only re-attaches the listener; the user taps again, and
            // permissionCheck then moves on if nothing is missing.
            Permission_Request();
        }
    }
}
