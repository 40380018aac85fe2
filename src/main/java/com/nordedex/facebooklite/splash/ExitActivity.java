/*
 * Shows the exit layout, calls MyAdmobController.removeCallBack, and one second later closes the
 * task. From API 16 finishAffinity finishes this activity and those below it in the task; older
 * versions finish only this one.
 */
package com.nordedex.facebooklite.splash;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.ads.MyAdmobController;

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        MyAdmobController.removeCallBack();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            }
        }, 1000);
    }
}
