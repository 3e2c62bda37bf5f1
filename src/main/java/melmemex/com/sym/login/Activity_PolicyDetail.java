/*
 * Displays one of four policy texts, chosen by the "kind" string extra: "1" to "4" each pick a
 * matching title and body string resource. The title bar's back control and the confirm view both
 * just finish the activity. Init_TitleBar must run before InitLayout, because InitLayout writes
 * into the title view that Init_TitleBar finds.
 */
package melmemex.com.sym.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.R;

public class Activity_PolicyDetail extends AppCompatActivity {
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policydetail);


        Init_TitleBar();

        InitLayout();
    }

    private void Init_TitleBar() {

        title = (TextView) findViewById(R.id.titleBar_title);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.titleBar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void InitLayout() {
        TextView des = ((TextView) findViewById(R.id.policy_detail_body));

        Intent intent = getIntent();
        String type = intent.getStringExtra("kind");

        // Any kind outside "1" to "4" matches no branch and leaves the layout's own title and body
        // text in place.
        if (type.equals("1")) {
            title.setText(getString(R.string.policy_1));
            des.setText(getString(R.string.policy1_des));
        } else if (type.equals("2")) {
            title.setText(getString(R.string.policy_2));
            des.setText(getString(R.string.policy2_des));
        } else if (type.equals("3")) {
            title.setText(getString(R.string.policy_3));
            des.setText(getString(R.string.policy3_des));
        } else if (type.equals("4")) {
            title.setText(getString(R.string.policy_4));
            des.setText(getString(R.string.policy4_des));
        }

        ((TextView) findViewById(R.id.policy_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
