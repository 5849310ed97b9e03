/*
 * Form for the last period date as dd/MM/yyyy and three integers, filled in from preferences when
 * they were saved before. The date can be typed, or picked in a dialog that opens on the field's
 * current value. salvaDati checks every field before writing any preference, stores the date as
 * three separate keys, and ends with RESULT_OK.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Dati personali: data dell'ultimo ciclo, durata del ciclo e della fase luteale, eta' della mamma.
 */
public class inseriscidati extends AppCompatActivity {

    EditText dataET, cicloET, lutealeET, etaET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inseriscidati);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dataET = (EditText) findViewById(R.id.dataET);
        cicloET = (EditText) findViewById(R.id.cicloET);
        lutealeET = (EditText) findViewById(R.id.lutealeET);
        etaET = (EditText) findViewById(R.id.etaET);

        // dati gia' memorizzati
        if (!MyUtil.loadPrefs("giorno", this).equals("-")) {
            // A stored "giorno" stands for all six keys, since salvaDati writes them together.
            dataET.setText(MyUtil.loadPrefs("giorno", this) + "/" + MyUtil.loadPrefs("mese", this) + "/" + MyUtil.loadPrefs("anno", this));
            cicloET.setText(MyUtil.loadPrefs("durciclo", this));
            lutealeET.setText(MyUtil.loadPrefs("durluteale", this));
            etaET.setText(MyUtil.loadPrefs("etamamma", this));
        }
    }

    public void openDateDialog(View v) {
        Calendar c = Calendar.getInstance();
        // An empty or unparsable field gives 0, and the dialog then opens on today.
        long t = MyUtil.fromDatetoTime(dataET.getText().toString(), "dd/MM/yyyy");
        if (t != 0)
            c.setTimeInMillis(t);
        DatePickerDialog dialog = new DatePickerDialog(this, new mDateSetListener(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth) {
            // This is the same dd/MM/yyyy shape that openDateDialog and salvaDati parse; the
            // picker's month is 0-based, hence the +1.
            dataET.setText(String.format("%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, myear));
        }
    }

    // salva i dati, se sono tutti numeri
    public void salvaDati(View v) {
        String data = dataET.getText().toString().trim();
        try {
            // The length check rejects dates that parse but lack two-digit parts, such as a
            // one-digit day, so the fixed substrings below always land on day, month and year. A
            // bad date is raised as NumberFormatException so it shares the toast with bad numbers.
            if (MyUtil.fromDatetoTime(data, "dd/MM/yyyy") == 0 || data.length() != 10)
                throw new NumberFormatException();
            int ciclo = Integer.parseInt(cicloET.getText().toString().trim());
            int luteale = Integer.parseInt(lutealeET.getText().toString().trim());
            int eta = Integer.parseInt(etaET.getText().toString().trim());

            // Nothing is written until all four fields pass, so a rejected form leaves the saved
            // data as it was.
            MyUtil.setPrefs("giorno", data.substring(0, 2), this);
            MyUtil.setPrefs("mese", data.substring(3, 5), this);
            MyUtil.setPrefs("anno", data.substring(6, 10), this);
            MyUtil.setPrefs("durciclo", String.valueOf(ciclo), this);
            MyUtil.setPrefs("durluteale", String.valueOf(luteale), this);
            MyUtil.setPrefs("etamamma", String.valueOf(eta), this);
            setResult(RESULT_OK);
            finish();
        } catch (NumberFormatException e) {
            MyUtil.showToast(R.string.datinonvalidi, this);
        }
    }
}
