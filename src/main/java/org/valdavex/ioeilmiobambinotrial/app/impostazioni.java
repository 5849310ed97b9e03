/*
 * Shows three notification toggles, loads their states from preferences in onCreate ("1" means
 * checked) and saves them as "1" or "0" when back is pressed, then shows a confirmation toast and
 * closes. The keys notifyAct, notifyTips and notifyWds must stay the same in both methods, or the
 * saved choices will not be read back.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ToggleButton;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class impostazioni extends AppCompatActivity {
    MyUtil myUtil = new MyUtil();

    /**
     * Settings are saved only on this path; each toggle is written under its own key before
     * finish().
     */
    @Override
    public void onBackPressed() {
        String na;
        na=((ToggleButton)findViewById(R.id.notAgendaTB)).isChecked()?"1":"0";
        MyUtil.setPrefs("notifyAct", na, impostazioni.this);
        na=((ToggleButton)findViewById(R.id.notTipsTB)).isChecked()?"1":"0";
        MyUtil.setPrefs("notifyTips", na, impostazioni.this);
        na=((ToggleButton)findViewById(R.id.notENatoTB)).isChecked()?"1":"0";
        MyUtil.setPrefs("notifyWds", na, impostazioni.this);
        MyUtil.showToast(getString(R.string.impMemorizzate), impostazioni.this);
        finish();
    }

    /**
     * Each toggle is checked only when its stored preference equals exactly "1", so any other
     * stored value leaves it unchecked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((ToggleButton)findViewById(R.id.notAgendaTB)).setChecked(MyUtil.loadPrefs("notifyAct", impostazioni.this).equals("1"));
        ((ToggleButton)findViewById(R.id.notTipsTB)).setChecked(MyUtil.loadPrefs("notifyTips", impostazioni.this).equals("1"));
        ((ToggleButton)findViewById(R.id.notENatoTB)).setChecked(MyUtil.loadPrefs("notifyWds", impostazioni.this).equals("1"));

    }

}
