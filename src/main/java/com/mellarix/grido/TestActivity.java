/*
 * Shows a test screen whose text view reports the height held in one layout's params, either a
 * pixel value or a negative MATCH_PARENT/WRAP_CONTENT constant.
 */
package com.mellarix.grido;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {

    RelativeLayout rl;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        rl = findViewById(R.id.test_line);
        tv = findViewById(R.id.test_tv);

        tv.setText("Line height: "+rl.getLayoutParams().height);
    }
}
