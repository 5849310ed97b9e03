/*
 * Lets the user change the text and date of one note stored for a chosen day. Notes are kept as
 * two newline-joined preferences, "dataora" for time values and "msg" for texts, matched by
 * position. onCreate parses the day from the intent extra, then loadDati fills the spinner with
 * that day's notes and maps each spinner position to its stored index in idnota. editPromemoria
 * overwrites both entries at that index and saves the two lists back, finishing with RESULT_OK.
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

public class agendaEdit extends AppCompatActivity {

    private String selDate;
    private int dday;
    private int dmonth;
    private int dyear;
    private MyUtil myUtil = new MyUtil();
    private int ndati;
    private Spinner notespinner;
    private int spinnerCurrent;
    private long timeselect;
    private static long tc = MyUtil.TC;
    private ArrayList<String> msg = new ArrayList<String>();
    private ArrayList<String> dataora = new ArrayList<String>();
    private ArrayList<Integer> idnota = new ArrayList<Integer>();

    /**
     * Returns the count of all stored notes. It returns 0 when a preference holds "-", or -1 once
     * the activity has closed because the selected day has no notes.
     */
    private int loadDati(){
				/*
				Le prefbase sono strutturate cosi'
				"dataora" => "1432465984748374638763\n14832673674637\n12371689"
				"msg" => "testo della nota\nun'altra nota\naltra nota di testo"
				*/
        ndati = 0;
        String ets;
        int ii = 0;
				idnota.clear();
        List<String> arrstr = new ArrayList<String>();

        // "-" stands for a preference that was never written; in that case the spinner gets no
        // adapter.
        if((ets = MyUtil.loadPrefs("dataora",this)).equals("-"))
            return ndati;
        dataora = myUtil.split(ets,"\n");
        if((ets = MyUtil.loadPrefs("msg",this)).equals("-"))
            return ndati;
        msg = myUtil.split(ets,"\n");

        ndati = dataora.size();

				// Caricare solo nel periodo (timeselect, timeselect+tc).
				// Creare il secondo array con queste date.
        for (String sdata : dataora) {
					long c = Long.valueOf(sdata);
					// The span is half-open, so a note timed at exactly timeselect + tc is left
					// out.
					if (c >= timeselect && c < (timeselect + tc)) {
						ets = msg.get(ii);
						arrstr.add(ets); // Stringhe presenti a show-spinner.
						idnota.add(ii); // Corrispondenza id: specifico nella lista con quelli presenti in dataora e msg.
					}
					ii++;
				}

				// No matching note ends the activity as cancelled after an error toast.
				if (idnota.size() <= 0) {
					MyUtil.showToast("error",this);
					setResult(RESULT_CANCELED);
					finish();
					return -1;
				}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrstr);
        notespinner.setAdapter(adapter);
        notespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
								// Alla selezione della nota con lo spinner corrisponde la selezione dell'id['nota'] corrispondente allo spinner.
                ((EditText) findViewById(R.id.msg_agenda)).setText(msg.get(idnota.get(position)));
								spinnerCurrent = position;  // Var globale della posizione spinner.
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
        // dmonth is 1-based while the dialog expects 0-based months, so 3 becomes 2.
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
        // Reads day, month and year at fixed positions of the yyyy-MM-dd form, so the extra must
        // be at least ten characters long.
        sday = selDate.substring(8,10);
        smonth = selDate.substring(5,7);
        syear = selDate.substring(0,4);
        dday = Integer.valueOf(sday);
        dmonth = Integer.valueOf(smonth);
        dyear = Integer.valueOf(syear);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_edit);

        notespinner = (Spinner)findViewById(R.id.noteSelSpinner);

        ((EditText)findViewById(R.id.data_agenda)).setText(sday+"/"+smonth+"/"+syear);

        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateDialog(view);
            }
        };
        // Tapping the date field opens the picker preset to the held day.
        findViewById(R.id.data_agenda).setOnClickListener(ocl);

        // May close the activity before the soft-input mode below is set.
        loadDati();

        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Stores the picked date as 1-based fields and shows it as dd/MM/yyyy; editPromemoria reads
     * these fields.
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

    public void editPromemoria(View v){

        // With no listed note, there is nothing to edit.
        if (idnota.size() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {

            int i = idnota.get(spinnerCurrent); // Indice della nota selezionata dallo spinner.
            String ets = ((EditText) findViewById(R.id.msg_agenda)).getText().toString();
            // A blank or whitespace-only text is refused with a toast and the activity stays open.
            if (ets.trim().equals("")) {
                String ts = getString(R.string.notestovuoto);
                MyUtil.showToast(ts, this);
            } else {
                // Newlines separate entries in the stored preference, so one left in the text
                // would split into an extra entry and misalign msg with dataora.
                ets = ets.replace("\n", " ");

                // Zero-pads month and day, so dmonth 3 and dday 7 yield "-03-07". Midnight is then
                // appended to match the SQL-style form.
                String s = dyear + "-" + (dmonth < 10 ? "0" : "") + dmonth + "-" + (dday < 10 ? "0" : "") + dday;
                s += " 00:00:00";
                // The date string is turned into a time value and stored as its decimal text, like
                // every other "dataora" entry.
                s = String.valueOf(myUtil.fromDatetoTime(s));
                dataora.set(i, s); // Modificata la stringa presente nell'arraylist alla selezione spinner.
                msg.set(i, ets); // Modificata la stringa presente nell'arraylist alla selezione spinner.

                ndati = dataora.size();
                if (ndati > 0) {
                    s = myUtil.join(dataora, "\n");
                    MyUtil.setPrefs("dataora", s, this);

                    s = myUtil.join(msg, "\n");
                    MyUtil.setPrefs("msg", s, this);
                }

                setResult(RESULT_OK);
                finish();
            }
        }

    }

}
