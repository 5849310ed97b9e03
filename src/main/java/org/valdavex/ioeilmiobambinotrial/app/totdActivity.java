/*
 * Shows the tip of the day under a toolbar with an up button. loadtipsoftheday moves to a new tip
 * only on the first call of a new day, so reopening on the same day shows the same tip.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Consiglio del giorno.
 */
public class totdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totd);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((TextView) findViewById(R.id.totdTV)).setText(MyUtil.loadtipsoftheday(this));
    }
}
