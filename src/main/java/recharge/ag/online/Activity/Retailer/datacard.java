/*
 * Shows the data card screen, binds its operator views and makes the back control restart
 * Dashboard as the root of a new task.
 */
package recharge.ag.online.Activity.Retailer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;

public class datacard extends AppCompatActivity {
    RelativeLayout back, sel_operator;
    public static TextView operator;
    Button add;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);

        back = findViewById(R.id.back);
        operator = findViewById(R.id.operator);
        sel_operator = findViewById(R.id.select_op);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(datacard.this, Dashboard.class);
                // NEW_TASK together with CLEAR_TASK clears the current task first, so pressing
                // back from Dashboard does not return to this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }
}
