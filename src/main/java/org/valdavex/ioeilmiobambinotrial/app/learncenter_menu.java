/*
 * Menu screen of the trial build: each of the four topic handlers only shows the demo toast
 * instead of opening content, and on creation the screen sets up its toolbar with up navigation
 * and shows the download prompt dialog.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class learncenter_menu extends AppCompatActivity {

    MyUtil myUtil = new MyUtil();

    /**
     * Each of these View handlers only shows the demo message, so no topic opens in this build.
     */
    public void learncenter_cambpann(View view) {
        MyUtil.showToast(getString(R.string.thisisdemo),this);
    }
    public void learncenter_pulizianaso(View view) {
        MyUtil.showToast(getString(R.string.thisisdemo),this);
    }
    public void learncenter_preplatteart(View view) {
        MyUtil.showToast(getString(R.string.thisisdemo),this);
    }
    public void learncenter_svezzamento(View view) {
        MyUtil.showToast(getString(R.string.thisisdemo),this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learncenter_menu);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myUtil.demoAlertShow(getString(R.string.doyoudownload),this);

    }
}
