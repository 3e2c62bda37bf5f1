/*
 * Reads the device phonebook through PhoneNumber_send and either uploads it or returns only its
 * names. Each call queries the contacts again, and without contacts permission both methods work
 * with an empty list.
 */
package melmemex.com.sym.func_util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Imcomming;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

/**
 * 전화번호부 동기화: 기기의 연락처를 서버에 올린다. (서버가 동기화 시간을 기록한다)
 */
public class Connected_List_Sync {
    Context m_Context;

    public Connected_List_Sync(Context context) {
        m_Context = context;
    }

    public void sendProcess() {
        ArrayList<String> numbers = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // numbers and names are filled in the same order, so index i in both lists belongs to the
        // same phonebook row; the server receives them as two parallel lists.
        for (PhoneNumber_send.SendData_Item item : new PhoneNumber_send(m_Context).getPhoneNameList()) {
            numbers.add(item.numbers);
            names.add(item.names);
        }

        SharedPreferences pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Call<Imcomming> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).tel_list_checker(numbers, names);
        call.enqueue(new Callback<Imcomming>() {
            // The reply is not used, and a failed upload is not retried or reported.
            @Override public void onResponse(Call<Imcomming> call, Response<Imcomming> response) {}
            @Override public void onFailure(Call<Imcomming> call, Throwable t) {}
        });
    }

    /** 초대할 수 있는 연락처 이름들. */
    public ArrayList<String> get_Name_Process() {
        ArrayList<String> names = new ArrayList<>();
        for (PhoneNumber_send.SendData_Item item : new PhoneNumber_send(m_Context).getPhoneNameList()) {
            // Names follow the phonebook's display-name order and repeat when one contact has
            // several phone rows.
            names.add(item.names);
        }
        return names;
    }
}
