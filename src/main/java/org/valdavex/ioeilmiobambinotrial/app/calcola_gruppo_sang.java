/*
 * Computes blood-group percentages from the ABO group and Rh factor picked in the madre and padre
 * spinners. onCreate fills the four spinners. The calbt click handler turns each group into
 * percent chances of A, B or 0 and combines the two sides. It then shows the totals through the
 * cgsrisultato format string.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Gruppo sanguigno e fattore rh
 */

public class calcola_gruppo_sang extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calcola_gruppo_sang);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each spinner starts on its first item, A or Rh+, and calbt matches the lowercased text
        // of these items.
        Spinner spgruppomadre = (Spinner) findViewById(R.id.gruppomadrespinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinnermedium, new String[]{"A", "B", "AB", "0"});
        spgruppomadre.setAdapter(adapter);
        spgruppomadre.setSelection(0);
        Spinner sprhmadre = (Spinner) findViewById(R.id.rhmadrespinner);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                R.layout.spinnermedium, new String[] {"Rh+","Rh-"});
        sprhmadre.setAdapter(adapter1);
        sprhmadre.setSelection(0);

        Spinner spgruppopadre = (Spinner) findViewById(R.id.gruppopadrespinner);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                R.layout.spinnermedium, new String[] {"A", "B", "AB", "0"});
        spgruppopadre.setAdapter(adapter2);
        spgruppopadre.setSelection(0);
        Spinner sprhpadre = (Spinner) findViewById(R.id.rhpadrespinner);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
                R.layout.spinnermedium, new String[] {"Rh+","Rh-"});
        sprhpadre.setAdapter(adapter3);
        sprhpadre.setSelection(0);
    }

    /**
     * With ndec 1 the divisor is 10, so the value is floored to one decimal, e.g. 93.75 becomes
     * 93.7.
     */
    private double decim (double x, double ndec)
    {
        double dividendo=10*ndec;
        x = Math.floor(dividendo * x) / dividendo;
        return x;
    }

    public void calbt(View v) {
        String crh=getString(R.string.rhpositivo); double probAMad=0.0, probBMad=0.0, probZEROMad=0.0; double probAPad=0.0, probBPad=0.0, probZEROPad = 0.0;
        String sgruppomadre = ((Spinner) findViewById(R.id.gruppomadrespinner)).getSelectedItem().toString().toLowerCase();
        String sgruppopadre = ((Spinner) findViewById(R.id.gruppopadrespinner)).getSelectedItem().toString().toLowerCase();
        String srhmadre=((Spinner) findViewById(R.id.rhmadrespinner)).getSelectedItem().toString().toLowerCase();
        String srhpadre=((Spinner) findViewById(R.id.rhpadrespinner)).getSelectedItem().toString().toLowerCase();
        // Each group becomes the percent chance of passing A, B or 0, e.g. A gives 75 for A and 25
        // for 0; an unmatched value leaves all three at 0.
        switch(sgruppomadre) {
            case "a":
                probAMad=75.0;          probZEROMad=25.0; probBMad=0.0;
                break;
            case "b":
                probAMad=0.0;           probZEROMad=25.0; probBMad=75.0;
                break;
            case "ab":
                probAMad=50.0;          probZEROMad=0.0; probBMad=50.0;
                break;
            case "0":
                probAMad=0.0;           probZEROMad=100.0; probBMad=0.0;
                break;
            default: //"altro"
                break;
        }
        switch(sgruppopadre) {
            case "a":
                probAPad=75.0;          probZEROPad=25.0;   probBPad=0.0;
                break;
            case "b":
                probAPad=0.0;           probZEROPad=25.0;   probBPad=75.0;
                break;
            case "ab":
                probAPad=50.0;          probZEROPad=0.0; probBPad=50.0;
                break;
            case "0":
                probAPad=0.0;           probZEROPad=100.0; probBPad=0.0;
                break;
            default: //"altro"
                break;
        }
        // Rh is reported negative only when both spinners show Rh-; any other pair keeps the
        // rhpositivo text.
        if (srhmadre.equals("rh-") && srhpadre.equals("rh-")){
            crh=getString(R.string.rhnegativo);
        }
        // Each pairing multiplies the two sides' percentages and divides by 100 so the result
        // stays a percentage. For A with A, AA is 56.25, AO is 37.5 and OO is 6.25, which sum to
        // 100.
        double AA=probAMad*probAPad/100, AB=(probAMad*probBPad+probBMad*probAPad)/100, AO=(probAMad*probZEROPad+probZEROMad*probAPad)/100, BB=probBMad*probBPad/100,
               BO=(probBMad*probZEROPad+probZEROMad*probBPad)/100, OO=probZEROMad*probZEROPad/100;
        // A and B totals include their pairings with 0. A with A gives ResA 93.75 and ResZERO
        // 6.25, shown as 93.7 and 6.2 after decim.
        double ResA=AA+AO, ResB=BB+BO, ResAB=AB, ResZERO=OO;
        // The format string receives the four truncated percentages in the order A, B, AB, 0,
        // followed by the Rh text.
        String ris_cgs =   String.format(getString(R.string.cgsrisultato),
                                String.valueOf(decim (ResA,1)), String.valueOf(decim (ResB,1)),
                                String.valueOf(decim (ResAB,1)), String.valueOf(decim (ResZERO,1)), crh);
        TextView t= (TextView) findViewById(R.id.ris_cgs_tview);
        t.setText(ris_cgs);
    }

}
