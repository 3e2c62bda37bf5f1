/*
 * Turns back presses into a two-step exit: a press more than 2000 ms after the last recorded one
 * records the time and shows the toast, and a press within that window finishes the activity.
 */
package melmemex.com.sym.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * 뒤로가기를 2초 안에 두 번 누르면 종료한다. 처음 누르면 안내만 한다.
 */
public class BackPressCloseHandler {
    private long backKeyPressedTime = 0;
    private Activity activity;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
