/*
 * Shows the journal page for one pregnancy week. It reads the week number passed as a string extra
 * keyed by the package name plus ".url" and turns it into a zero-based index. That index picks the
 * mother text, an exam text by week range and a stage drawable. For weeks 3 to 40 it also fills a
 * bhcg min and max range into a template.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class mumJournal extends AppCompatActivity {


    private int weeks;
    private String sweeks;


    public void onclick_malattGravidanza(View v) {
        Intent intent = new Intent (getApplicationContext(), malattieActivity.class);
        startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mum_journal);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String pkg = getPackageName();

        Intent intent = getIntent();
        String mother = "";
        String esami = "";


        sweeks=intent.getStringExtra(pkg + ".url");
        // The widget stores its completed-week count plus one in this extra, so subtracting one
        // gives back that count; a missing or non-numeric extra makes Integer.valueOf throw.
        weeks = Integer.valueOf(sweeks) - 1;


        // Only the upper end is checked; past the end of the mother array the text stays empty.
        if (weeks < getResources().getStringArray(R.array.mother).length) {
            mother=getResources().getStringArray(R.array.mother)[weeks];
        }

        Resources res = getResources();
        String[] esam = res.getStringArray(R.array.esami);
        // Ranges of the index pick an exam text: weeks 20 falls in 18..22 and gives esam[2]; 44 or
        // more leaves esami empty.
        if (weeks < 13) {
            esami=esam[0];
        } else if (weeks < 18) {
            esami=esam[1];
        } else if (weeks < 23) {
            esami=esam[2];
        } else if (weeks < 27) {
            esami=esam[3];
        } else if (weeks < 32) {
            esami=esam[4];
        } else if (weeks < 37) {
            esami=esam[5];
        } else if (weeks < 39) {
            esami=esam[6];
        }  else if (weeks < 44) {
            esami=esam[7];
        }

        // Four-week bands choose the fase drawable: weeks 25 gives stage 4, and 43 or more keeps
        // stage 0.
        int stage = 0;
        if (weeks < 10) {
            stage=0;
        } else   if (weeks < 14) {
            stage=1;
        } else   if (weeks < 18) {
            stage=2;
        } else   if (weeks < 22) {
            stage=3;
        } else   if (weeks < 26) {
            stage=4;
        } else   if (weeks < 30) {
            stage=5;
        } else   if (weeks < 34) {
            stage=6;
        } else   if (weeks < 40) {
            stage=7;
        } else   if (weeks < 43) {
            stage=8;
        }

        int rid = res.getIdentifier("fase"+String.valueOf(stage),"drawable",getApplicationContext().getPackageName());
        ((ImageView) findViewById(R.id.img_tv))
                .setImageResource(rid);
        ((TextView) findViewById(R.id.pregnjournal_tv)).setText(mother);
        ((TextView) findViewById(R.id.esami_tv)).setText(esami);

        // The bhcg arrays start at week 3, so weeks - 3 maps 3..40 onto indices 0..37; outside
        // that range the row keeps its layout visibility.
        if (weeks >= 3 && weeks < 41) {
            String str = getString(R.string.bhcg_mj);
            str = str.replace("%xmin", res.getStringArray(R.array.bhcg_min)[weeks - 3]);
            str = str.replace("%xmax", res.getStringArray(R.array.bhcg_max)[weeks - 3]);
            ((TextView) findViewById(R.id.valoriTView_pj)).setText(str);
            findViewById(R.id.valoriRow_pj).setVisibility(View.VISIBLE);
        }

    }
}
