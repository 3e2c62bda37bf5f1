package melmemex.com.sym.func_util;

import android.content.Context;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

/**
 * 내 위치를 서버에 올린다. (다른 사람이 채팅방을 나간 나를 지도에서 따라올 때 user_info가 이 위치를 준다)
 */
public class GPS_Func {
    public static void Gps_Update(Context ctx, String lat, String lng) {
        SharedPreferences pref = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        // 로그인 전에는 보낼 사람이 없다.
        if (pref.getString("jwt_new", "").equals("")) return;

        Call<Basic_Model> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).user_location(lat, lng);
        call.enqueue(new Callback<Basic_Model>() {
            @Override public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {}
            @Override public void onFailure(Call<Basic_Model> call, Throwable t) {}
        });
    }
}
