/*
 * Shows one drawable full screen, chosen by the week number that arrives as a string extra under
 * the package name plus ".url".
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Ecografia della settimana a tutto schermo.
 */
public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        // settimana in corso, come la sceglie MainActivity
        int week = Integer.valueOf(getIntent().getStringExtra(getPackageName() + ".url"));
        // Weeks above 31 share one image, so week 12 loads "eco12" and week 35 loads "eco40"; the
        // extra must hold a decimal integer.
        String eco = week > 31 ? "eco40" : "eco" + week;
        ((ImageView) findViewById(R.id.fullscreenIV)).setImageResource(
                getResources().getIdentifier(eco, "drawable", getPackageName()));
    }
}
