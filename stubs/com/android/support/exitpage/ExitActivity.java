// Stand-in for the exit-page library, which no registry serves: a page built in code whose
// "Exit" returns result 29999 and "Rate us" 39999; back returns RESULT_CANCELED.
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.addView(button("Exit", 29999));
        layout.addView(button("Rate us", 39999));
        setContentView(layout);
    }

    private Button button(String text, final int resultCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        return button;
    }
}
