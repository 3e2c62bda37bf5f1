/*
 * Shows a static company information screen. onCreate inflates its layout, keeps itself as the
 * context and opens the "user" preferences. It then sets the title bar text from a string
 * resource, and the back button calls finish to close the screen.
 */
package melmemex.com.sym.more.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.R;

public class Activity_Company_info extends AppCompatActivity {

    Context m_Context;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        Init_TitleBar();
    }

    /**
     * Must run after setContentView, since both views are looked up in that layout.
     */
    private void Init_TitleBar() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.company_info));

        LinearLayout ll = findViewById(R.id.titleBar_back);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
