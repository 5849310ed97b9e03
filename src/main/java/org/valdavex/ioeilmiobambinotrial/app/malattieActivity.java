/*
 * Shows a read-only list with one row per string of the malattie_arr resource, under a toolbar
 * with an up button. The rows come straight from resources, so changing the list means editing
 * that array, and no click handler is set.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Disturbi comuni della gravidanza, una riga ciascuno.
 */
public class malattieActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_malattie);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((ListView) findViewById(R.id.malattieLV)).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.malattie_arr)));
    }
}
