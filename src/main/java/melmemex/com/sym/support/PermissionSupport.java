/*
 * Checks the app's permission set, asks for the missing permissions and judges the user's answer.
 * checkPermissions rebuilds permissionList, requestPermission asks for exactly that list under
 * request code 1024, and permissionResult reports whether any permission in that answer was
 * denied.
 */
package melmemex.com.sym.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 앱이 쓰는 권한 묶음: 전화 상태(본인 번호), 위치, 연락처, 저장소. Android 10(Q) 이상은 백그라운드 위치도
 * 묻는다. checkPermissions 가 먼저 불려야 requestPermission 이 빠진 권한만 요청한다.
 */
public class PermissionSupport {
    private Activity activity;
    private Context context;

    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * permissionResult checks for this request code; answers that carry any other code count as
     * granted.
     */
    private final int MULTIPLE_PERMISSIONS = 1024;
    private ArrayList<String> permissionList;

    public PermissionSupport(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public boolean checkPermissions() {
        ArrayList<String> all = new ArrayList<>(Arrays.asList(permissions));
        // Background location is a separate permission only from Android 10 on, so it is added
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            all.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        permissionList = new ArrayList<>();
        for (String item : all) {
            if (ContextCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(item);
            }
        }
        // True when nothing is missing, in which case there is nothing to request.
        return permissionList.isEmpty();
    }

    // 허용되지 않은 권한(퍼미션)을 요청한다
    public void requestPermission() {
        // Uses permissionList from the last checkPermissions call; before any such call the list
        // is null.
        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
    }

    // 거부된 권한이 있으면 false (화면은 호출한 쪽이 정한다)
    public boolean permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to this class's request code are inspected, and an empty grantResults, as
        // when the request is cancelled, also yields true.
        if (requestCode == MULTIPLE_PERMISSIONS) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }
}
