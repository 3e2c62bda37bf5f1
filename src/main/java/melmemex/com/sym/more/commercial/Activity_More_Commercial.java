/*
 * Shows a menu screen with six text rows and a title bar whose back button closes it. Four rows
 * open the policy detail screen with a "kind" extra from "1" to "4", one opens the FAQ list and
 * one opens the company info screen. onCreate sets the layout, keeps itself as the context, then
 * wires the title bar and the rows. Every row shares one click listener that routes by the clicked
 * view's id.
 */
package melmemex.com.sym.more.commercial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.R;
import melmemex.com.sym.login.Activity_PolicyDetail;
import melmemex.com.sym.more.guide.Activity_Company_info;
import melmemex.com.sym.more.guide.Activity_More_FAQ;

public class Activity_More_Commercial extends AppCompatActivity {
    Context m_Context;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_commercial);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        // Both init steps look up views in the inflated layout, so they must run after
        // setContentView, or findViewById would return null.
        Init_TitleBar();
        Init_View();
    }

    private void Init_TitleBar() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.waye_more_commercial));

        LinearLayout ll = findViewById(R.id.titleBar_back);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void Init_View() {

        TextView policy_1 = findViewById(R.id.policy_1);
        TextView policy_2 = findViewById(R.id.policy_2);
        TextView policy_3 = findViewById(R.id.policy_3);
        TextView policy_4 = findViewById(R.id.policy_4);
        TextView faq = findViewById(R.id.faq);
        TextView company_info = findViewById(R.id.company_info);

        policy_1.setOnClickListener(mClickListener);
        policy_2.setOnClickListener(mClickListener);
        policy_3.setOnClickListener(mClickListener);
        policy_4.setOnClickListener(mClickListener);
        faq.setOnClickListener(mClickListener);
        company_info.setOnClickListener(mClickListener);

    }

    /**
     * Assigned as a field initializer, so the listener already exists when Init_View attaches it.
     * It reads m_Context only at click time, after onCreate has set it.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Shared by the four policy cases, which differ only in the string passed as "kind";
            // for example, tapping policy_3 sends "3".
            Intent intent = new Intent(m_Context, Activity_PolicyDetail.class);

            switch (view.getId()) {
                case R.id.policy_1: {

                    intent.putExtra("kind","1");
                    startActivity(intent);
                    break;
                }
                case R.id.policy_2: {
                    intent.putExtra("kind","2");
                    startActivity(intent);
                    break;
                }
                case R.id.policy_3: {
                    intent.putExtra("kind","3");
                    startActivity(intent);
                    break;
                }
                case R.id.policy_4: {
                    intent.putExtra("kind","4");
                    startActivity(intent);
                    break;
                }

                // The FAQ and company info rows build their own intents and pass no extras.
                case R.id.faq:{
                    Intent intent_Detail = new Intent(m_Context, Activity_More_FAQ.class);
                    startActivity(intent_Detail);

                    break;
                }

                case R.id.company_info:{

                    Intent intent_Detail = new Intent(m_Context, Activity_Company_info.class);
                    startActivity(intent_Detail);
                    break;
                }
            }
        }

    };


}
