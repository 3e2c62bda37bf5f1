package melmemex.com.sym.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.support.PermissionSupport;

/**
 * Asks for runtime permissions when confirm is tapped, and opens MainActivity once the checked
 * results are granted.
 */
public class Activity_Permission extends AppCompatActivity {

    Context m_Context;
    PermissionSupport permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        m_Context = this;
        // 다시 만들어진 화면(회전 등)에도 권한 결과가 올 수 있어 여기서 만든다.
        permission = new PermissionSupport(this, m_Context);
        Permission_Request();
    }

    private void permissionCheck(){
        // Runtime permission requests exist only from API 23. Below that, or with nothing missing,
        // MainActivity opens at once.
        if(Build.VERSION.SDK_INT >= 23 && !permission.checkPermissions()){
            permission.requestPermission();
        } else {
            startActivity(new Intent(m_Context, MainActivity.class));
        }
    }

    private void Permission_Request(){

        //확인 버튼
        TextView permission_ok = findViewById(R.id.permission_ok);
        permission_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionCheck();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //여기서 부터는 퍼미션 요청에 대한 동의 및 거부시 처리 구간
        if(!permission.permissionResult(requestCode, permissions, grantResults)) {

            // Indices 1 to 3 follow the order PermissionSupport requests in. Index 0 is not
            // checked here. Only the missing permissions are asked; indices beyond the results pass.
            if( grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED ){
                Log.d("onRequestPermissionsResult", "location" );
            } else if( grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_DENIED ){
                Log.d("onRequestPermissionsResult", "address" );
            } else if( grantResults.length > 3 && grantResults[3] == PackageManager.PERMISSION_DENIED ){
                Log.d("onRequestPermissionsResult", "storage" );
            } else{
                Log.d("onRequestPermissionsResult", "perfect" );

                Intent i = new Intent(m_Context, MainActivity.class);
                // This screen is not finished, so back from MainActivity returns to it.
                startActivity(i);

            }
        } else {
            startActivity(new Intent(m_Context, MainActivity.class));
        }
    }

}
