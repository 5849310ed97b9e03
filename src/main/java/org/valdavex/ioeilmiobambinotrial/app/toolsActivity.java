/*
 * A tools menu screen where each button handler starts another activity. Two of them depend on a
 * week value read from preferences under "sweeks". onCreate loads and trims that value into the
 * field, and hides one button and its label unless the device language is Italian. opengdg reloads
 * the value before it uses it. openTotd relies on whatever the field last held.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.util.Locale;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class toolsActivity extends AppCompatActivity {

    /**
     * Week value as text: set in onCreate, replaced by opengdg, read by openTotd.
     */
    String sweeks;

    MyUtil myUtil=new MyUtil();
    public void demoAlertShow(String messaggio) {
            myUtil.demoAlertShow(messaggio, this);

    }


    public void opengdg(View view) {
        String pkg=getPackageName();
        // Reloaded here instead of reusing the field, so a value saved after onCreate is picked
        // up; it is not trimmed on this path.
        sweeks=MyUtil.loadPrefs("sweeks",this);
        if (sweeks==null) {
            demoAlertShow(getString(R.string.tryenddoyoudownload));
        } else {
            if (sweeks.equals("")) {
                demoAlertShow(getString(R.string.tryenddoyoudownload));
            } else {
                Log.i("sweeks2", sweeks);
                // "-" is skipped like the empty string, with no alert. Only a parsed week from 1
                // to 41 opens the journal: "12" opens it, while "0" or "42" does nothing.
                if (!sweeks.equals("") && !sweeks.equals("-")) {
                    int n = Integer.valueOf(sweeks);
                    if (n >= 1 && n <= 41) {
                        Intent intent = new Intent(getApplicationContext(), mumJournal.class);
                        // The extra key is the package name plus ".url", and its value is the week
                        // text itself.
                        intent.putExtra(pkg+".url", sweeks);
                        startActivity(intent);
                    }
                }
            }
        }
    }


    public void openArchiviodocumenti(View view) {
                Intent intent = new Intent(getApplicationContext(), archivioActivity.class);
                startActivity(intent);
    }



    public void openPesoideale(View view) {
        Intent intent = new Intent(getApplicationContext(), calcola_peso.class);
        startActivity(intent);
    }


    public void openGrupposanguigno(View view) {
        Intent intent = new Intent(getApplicationContext(), calcola_gruppo_sang.class);
        // Started for a result with request code 1, unlike the other screens.
        startActivityForResult(intent, 1);
    }

    public void openCercanome(View view) {
        Intent intent = new Intent(getApplicationContext(), cercanomeActivity.class);
        startActivity(intent);

    }

    public void openColoredeglocchi(View view) {
        Intent intent = new Intent(getApplicationContext(), calcolaColoreocchi.class);
        startActivity(intent);

    }

    public void openCronometro(View view) {
        Intent intent = new Intent(getApplicationContext(), cronometroActivity.class);
        startActivity(intent);

    }

    public void openValigia(View view) {
        Intent intent = new Intent(getApplicationContext(), valigiaActivity.class);
        startActivity(intent);

    }
    /**
     * Not reloaded, so this sees the value from onCreate or the last opengdg call; any non-empty
     * value, including "-", opens the screen.
     */
    public void openTotd(View view) {
        if (sweeks==null) {
            demoAlertShow(getString(R.string.tryenddoyoudownload));
        } else {
            if (sweeks.equals("")) {
                demoAlertShow(getString(R.string.tryenddoyoudownload));
            } else {
                Intent intent = new Intent(getApplicationContext(), totdActivity.class);
                startActivity(intent);
            }
        }
    }


    public void openlearncenter(View view) {
        Intent intent = new Intent(getApplicationContext(), learncenter_menu.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        // Trimming makes a whitespace-only value empty, so the emptiness checks treat it as
        // missing.
        sweeks=MyUtil.loadPrefs("sweeks",this).trim();
       String deviceL=Locale.getDefault().getLanguage();
       // Any language code other than "it" hides imageButton4 and textView2.
       if (!deviceL.equals("it")) {
            (findViewById(R.id.imageButton4)).setVisibility(View.GONE);
            (findViewById(R.id.textView2)).setVisibility(View.GONE);
       }
    }



}
