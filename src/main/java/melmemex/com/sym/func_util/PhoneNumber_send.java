/*
 * Reads the device's own number and its phonebook, and normalizes each number through Number
 * before use. sendProcess uploads the own number only when it can be read. getPhoneNameList
 * returns one item per phone row for callers such as Connected_List_Sync. Without the needed
 * permission, sendProcess sends nothing and getPhoneNameList returns an empty list.
 */
package melmemex.com.sym.func_util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

/**
 * 기기의 전화번호와 전화번호부를 읽는다. 번호는 서버의 phone 과 그대로 비교되므로 본인 번호와 연락처
 * 번호를 같은 모양(숫자만, 국가번호 82 는 0 으로)으로 맞춘다.
 */
public class PhoneNumber_send {
    Context m_Context;

    public PhoneNumber_send(Context context) {
        m_Context = context;
    }

    /**
     * One phonebook row: numbers is never null after Number, while names holds the provider's
     * display name as returned.
     */
    public static class SendData_Item {
        public String numbers;
        public String names;
    }

    /**
     * 본인 전화번호를 읽어와서 서버에 전송한다. 번호를 읽을 수 없으면 보내지 않는다.
     */
    public void sendProcess() {
        String phone;
        try {
            TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number can return null or an empty string; Number turns both into "".
            phone = Number(tm.getLine1Number());
        } catch (SecurityException e) {
            return;
        }
        // An unreadable own number is never uploaded.
        if (phone.equals("")) return;

        SharedPreferences pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Call<Basic_Model> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).phone_input(phone);
        call.enqueue(new Callback<Basic_Model>() {
            @Override public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {}
            @Override public void onFailure(Call<Basic_Model> call, Throwable t) {}
        });
    }

    /**
     * 전화번호부의 (번호, 이름) 목록. 권한이 없거나 읽을 수 없으면 빈 목록.
     */
    public ArrayList<SendData_Item> getPhoneNameList() {
        ArrayList<SendData_Item> list = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = m_Context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        } catch (SecurityException e) {
            return list;
        }
        // The resolver can return null instead of a cursor, which also gives an empty list.
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            SendData_Item item = new SendData_Item();
            // Column 0 is NUMBER and column 1 is DISPLAY_NAME, following the projection order
            // above.
            item.numbers = Number(cursor.getString(0));
            item.names = cursor.getString(1);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    private static String Number(String number) {
        if (number == null) return "";
        // Keeps digits only, then swaps a leading 82 for 0: "+82 10-1234-5678" becomes
        // "821012345678" and then "01012345678". Any number whose digits begin with 82 is
        // rewritten this way.
        String digits = number.replaceAll("[^0-9]", "");
        return digits.startsWith("82") ? "0" + digits.substring(2) : digits;
    }
}
