/*
 * Shows the notes stored for one day and deletes the one picked in a spinner. Notes live in two
 * preferences, "dataora" holding time values and "msg" holding texts. Each is joined with
 * newlines, and entry i of one pairs with entry i of the other. onCreate reads the day from the
 * intent extra ending in ".url". loadDati then splits both lists, keeps the entries whose time
 * falls within one tc span from that day's start, and records their positions in idnota.
 * deletePromemoria removes the selected position from both lists and writes them back.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class agendaDeleteActivate  extends AppCompatActivity {

    private String selDate;
    private int dday;
    private int dmonth;
    private int dyear;
    private MyUtil myUtil = new MyUtil();
    private int ndati;
    private Spinner notespinner;
    private int spinnerCurrent;
    /**
     * Start of the selected day; loadDati keeps notes timed in [timeselect, timeselect + tc).
     */
    private long timeselect;
    private static long tc = MyUtil.TC;
    private ArrayList<String> msg = new ArrayList<String>();
    private ArrayList<String> dataora = new ArrayList<String>();
    /**
     * Positions in dataora and msg of the notes listed, in spinner order; spinner position p maps
     * to idnota.get(p).
     */
    private ArrayList<Integer> idnota = new ArrayList<Integer>();

    /**
     * Returns the total number of stored notes. It returns 0 when either preference is "-", or -1
     * after closing the activity when no note falls on the selected day.
     */
    private int loadDati(){
/*
        Le prefbase sono strutturate così
        "dataora" => "143246598474\n143283718374\n1483726714"
        "msg" => "testo della nota\nun'altra nota\naltra nota di testo"
    */
        ndati = 0;
        String ets;
        int ii = 0;
        idnota.clear();
        List<String> arrstr = new ArrayList<String>();

        if((ets = MyUtil.loadPrefs("dataora",this)).equals("-"))
            return ndati;
        dataora = myUtil.split(ets,"\n");
        if((ets = MyUtil.loadPrefs("msg",this)).equals("-"))
            return ndati;
        msg = myUtil.split(ets,"\n");
        ndati = dataora.size();

        for (String sdata : dataora) {
            long c = Long.valueOf(sdata);
            // A note timed exactly at timeselect is listed, while one at timeselect + tc belongs
            // to the next span and is skipped.
            if (c >= timeselect && c < (timeselect + tc)) {
                ets = msg.get(ii);
                arrstr.add(ets);
                idnota.add(ii);
            }
            ii++;
        }

        // With nothing on that day, the activity shows an error toast and closes with
        // RESULT_CANCELED.
        if (idnota.size() <= 0) {
            MyUtil.showToast("error", this);
            setResult(RESULT_CANCELED);
            finish();
            return -1;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrstr);
        notespinner.setAdapter(adapter);

        notespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            // Shows the full text of the picked note and keeps the position for deletePromemoria.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ((EditText) findViewById(R.id.msg_agenda)).setText(msg.get(idnota.get(position)));
                spinnerCurrent = position;
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        notespinner.setSelection(0);

        return ndati;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void openDateDialog(View view ){
        int mday, mmonth, myear;
        mday = dday;
        // DatePickerDialog takes a 0-based month, while dmonth is 1-based.
        mmonth = dmonth - 1;
        myear = dyear;
        DatePickerDialog mDatePickerDialog= new DatePickerDialog(this, new mDateSetListener(), myear, mmonth, mday);
        mDatePickerDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        String packagename = getPackageName();
        selDate = intent.getStringExtra(packagename + ".url"); // In formato SQL: yyyy-MM-dd hh:mm:ss.
        timeselect = MyUtil.fromDatetoTime(selDate, 2); // Date in String formato SQL: yyyy-MM-dd hh:mm:ss in Tempo reale.

        String sday, smonth, syear;
        // Fixed offsets into the yyyy-MM-dd prefix: year at 0-4, month at 5-7, day at 8-10.
        sday = selDate.substring(8,10);
        smonth = selDate.substring(5,7);
        syear = selDate.substring(0,4);
        dday = Integer.valueOf(sday);
        dmonth = Integer.valueOf(smonth);
        dyear = Integer.valueOf(syear);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_delete_activate);

        notespinner = (Spinner)findViewById(R.id.noteSelSpinner);

        ((EditText)findViewById(R.id.data_agenda)).setText(sday+"/"+smonth+"/"+syear);

        // This may already finish the activity when no note matches the day.
        loadDati();

        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Updates the held date fields and the shown date only; deletePromemoria uses the spinner
     * selection alone.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int myear, int monthOfYear,
                              int dayOfMonth) {

            String sday, smonth, syear;
            sday = String.format("%02d", dayOfMonth);
            smonth = String.format("%02d", (monthOfYear + 1));
            syear = String.format("%04d", myear);
            dday = Integer.parseInt(sday);
            dmonth = monthOfYear + 1;
            dyear = Integer.parseInt(syear);
            String sdate = sday+"/"+smonth+"/"+syear;
            ((EditText)findViewById(R.id.data_agenda)).setText(sdate);

        }
    }

    public void deletePromemoria(View v){

        // An empty list leaves nothing to delete, so the activity closes as cancelled.
        if(idnota.size() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {
            // Removing the same index from both lists keeps each text paired with its time; later
            // entries shift down by one.
            int i = idnota.get(spinnerCurrent);
            dataora.remove(i);
            msg.remove(i);

            String s;

            // Both preferences are rewritten so the two stored lists stay the same length.
            s = myUtil.join(dataora, "\n");
            MyUtil.setPrefs("dataora", s, this);
            s = myUtil.join(msg, "\n");
            MyUtil.setPrefs("msg", s, this);

            setResult(RESULT_OK);
            finish();
        }

    }


}
