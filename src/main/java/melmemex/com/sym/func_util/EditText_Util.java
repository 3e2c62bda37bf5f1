/*
 * Gives an EditText focus and asks the system to show the soft keyboard for it.
 */
package melmemex.com.sym.func_util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditText_Util {
    /**
     * 입력칸에 포커스를 주고 키보드를 띄운다. onCreate 에서 불리므로 창이 붙은 뒤로 미룬다.
     */
    public static void SoftKeyboardShow(final Context context, final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is only a request, so the system may leave the keyboard hidden,
                // for instance when a hardware keyboard is attached.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
