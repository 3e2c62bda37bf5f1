/*
 * LoadProcess asks the server for a user's info by appending target_id to Url.USER_INFO, and hands
 * a successful HTTP reply to Save. Save is static, so code that already holds a UserInfo can store
 * it without a request. Save checks the reply itself and then writes a fixed set of keys in one
 * apply.
 */
package melmemex.com.sym.func_util;

import android.content.Context;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;

/**
 * 내 정보를 불러와 prefs "user"에 적재한다. 화면들은 내 id, 닉네임, 프로필 등을 이 prefs에서 읽는다.
 */
public class MyInfo_load {
    Context m_Context;

    public MyInfo_load(Context context) {
        m_Context = context;
    }

    /** target_id 0 은 나 자신. */
    public void LoadProcess(String target_id) {
        SharedPreferences pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // target_id is concatenated onto the path as is; "0" gives Url.USER_INFO + "0".
        Call<UserInfo> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).user_info(Url.USER_INFO + target_id);
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.isSuccessful()) {
                    // Save writes the same prefs keys whatever target_id was requested.
                    Save(m_Context, response.body());
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
            }
        });
    }

    public static void Save(Context context, UserInfo userInfo) {
        // A null body, a missing data or info object, or any status other than "200" leaves the
        // prefs untouched; writing "200".equals also copes with a null status.
        if (userInfo == null || !"200".equals(userInfo.status) || userInfo.data == null || userInfo.data.info == null) return;
        UserInfo.Info info = userInfo.data.info;

        // Passing null to putString removes that key, so a field missing from the reply deletes
        // the stored value instead of keeping the old one.
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("id", info.id);
        editor.putString("nickname", info.nickname);
        editor.putString("profile", info.profile);
        editor.putString("profile_thumb", info.profile_thumb);
        editor.putString("des", info.des);
        editor.putString("lv", info.lv);
        editor.putString("last_contact_sync", info.last_contact_sync);
        editor.putString("profile_recommend", info.profile_recommend);
        editor.apply();
    }
}
