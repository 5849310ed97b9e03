/*
 * Lets the user pick a day and lists that day's notes, read from two parallel newline-separated
 * preferences: "dataora" holds note times in ms and "msg" holds the texts at the same positions.
 * Each date change and each RESULT_OK return from a note screen re-runs mostraNote, which also
 * refreshes selDate, the day that the new, edit and delete buttons pass on.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Agenda: il calendario per scegliere il giorno e le sue note, da aggiungere, modificare e
 * cancellare nelle activity delle note.
 */
public class agendaActivity extends AppCompatActivity {

    private DatePicker calendario;
    // giorno scelto, in formato SQL: yyyy-MM-dd 00:00:00
    private String selDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Calendar c = Calendar.getInstance();
        calendario = (DatePicker) findViewById(R.id.calendarioDP);
        // The picker starts on today and redraws the notes on each change; mostraNote is also
        // called once after init, so the text and selDate are filled before any change.
        calendario.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mostraNote();
                    }
                });
        mostraNote();
    }

    // mostra le note del giorno scelto
    private void mostraNote() {
        // DatePicker months are 0-based, hence the +1: month index 2 becomes "03".
        selDate = String.format("%04d-%02d-%02d 00:00:00", calendario.getYear(), calendario.getMonth() + 1, calendario.getDayOfMonth());
        // The int overload parses only yyyy-MM-dd and ignores the trailing time, so giorno is that
        // day's local midnight in ms.
        long giorno = MyUtil.fromDatetoTime(selDate, 2);
        String note = "";
        String d = MyUtil.loadPrefs("dataora", this);
        // "-": nessuna nota memorizzata
        ArrayList<String> dataora = MyUtil.split(d.equals("-") ? "" : d, "\n");
        ArrayList<String> msg = MyUtil.split(MyUtil.loadPrefs("msg", this), "\n");
        // Stops at the shorter list, so a time without a text, or a text without a time, is never
        // shown; each time line must be a decimal long.
        for (int i = 0; i < dataora.size() && i < msg.size(); i++) {
            long dt = Long.valueOf(dataora.get(i));
            // A note belongs to the day when its time falls in [midnight, midnight + one day).
            if (dt >= giorno && dt < giorno + MyUtil.TC)
                note += "- " + msg.get(i) + "\n";
        }
        ((TextView) findViewById(R.id.noteTV)).setText(note.equals("") ? getString(R.string.nessunanota) : note);
    }

    /**
     * Each note screen gets the chosen day as the ".url" extra. All of them use request code 1,
     * and onActivityResult does not check it.
     */
    private void apriNota(Class cl) {
        Intent intent = new Intent(getApplicationContext(), cl);
        intent.putExtra(getPackageName() + ".url", selDate);
        startActivityForResult(intent, 1);
    }

    public void nuovaNota(View v) {
        apriNota(agendaNewActivity.class);
    }

    public void modificaNota(View v) {
        apriNota(agendaEdit.class);
    }

    public void cancellaNota(View v) {
        apriNota(agendaDeleteActivate.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mostraNote();
            // la pagina principale ricalcola le note vicine
            setResult(RESULT_OK);
        }
    }
}
