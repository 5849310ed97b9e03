/*
 * Adds a new note for a chosen day to the two newline-joined preferences "dataora" (time values)
 * and "msg" (texts), which pair up by position. onCreate takes the day from the intent extra and
 * loads the existing lists. It also closes the screen when their count has reached MyUtil.MAXDATI.
 * savePromemoria appends the new time and text to both lists and writes them back.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class agendaNewActivity extends AppCompatActivity {
	String selDate;
	int dday, dmonth;
	int dyear;
	int firsttime;
	MyUtil myUtil = new MyUtil();
	int ndati;
	
	ArrayList<String> msg = new ArrayList<String>();
	ArrayList<String> dataora = new ArrayList<String>();

	/**
	 * Returns the number of stored notes, or 0 when either preference is "-". In that case the
	 * lists stay as they were initialised.
	 */
	private int loadDati(){
		ndati = 0;
		String ets;

		if((ets = MyUtil.loadPrefs("dataora",this)).equals("-"))
			return ndati;
		dataora = myUtil.split(ets,"\n");
		if((ets = MyUtil.loadPrefs("msg",this)).equals("-"))
			return ndati;
		msg = myUtil.split(ets,"\n");

		ndati = dataora.size();

		return ndati;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	
	public void openDateDialog(View view ){
		int mday, mmonth, myear; 
		mday = dday;
		mmonth = dmonth - 1;
		myear = dyear;
		DatePickerDialog mDatePickerDialog= new DatePickerDialog(this, new mDateSetListener(), myear, mmonth, mday);
		mDatePickerDialog.show();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		firsttime = 0;

		// Data del giorno selezionato, passata dall'intent.
		Intent intent = getIntent();
		String packagename = getPackageName();
		selDate = intent.getStringExtra(packagename + ".url"); // In formato SQL: yyyy-MM-dd hh:mm:ss.
		String sday, smonth, syear;
		sday = selDate.substring(8,10);
		smonth = selDate.substring(5,7);
		syear = selDate.substring(0,4);
		dday = Integer.valueOf(sday);
		dmonth = Integer.valueOf(smonth);
		dyear = Integer.valueOf(syear);

		// Runs first so that ndati is known for the limit check below.
		loadDati(); // ndati

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_new);

		// At or above the limit, a toast explains why and the activity closes as cancelled.
		if(ndati >= MyUtil.MAXDATI) {
			Toast toast = Toast.makeText(getApplicationContext(), getText(R.string.erragendamax), Toast.LENGTH_LONG);
			toast.show();
			setResult(RESULT_CANCELED);
			finish();
		}

		((EditText)findViewById(R.id.data_agenda)).setText(sday+"/"+smonth+"/"+syear);
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDateDialog(view);
			}
		};

		// The date field opens the picker instead of being typed into.
		findViewById(R.id.data_agenda).setOnClickListener(ocl);

		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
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
	
	
	/**
	 * An empty or blank text only shows a toast. Otherwise the note is appended at the end of both
	 * lists and the activity closes with RESULT_OK.
	 */
	public void savePromemoria(View v){

		String ets = ((EditText)findViewById(R.id.msg_agenda)).getText().toString();
		if (ets.trim().equals("")) {
			String ts = getString(R.string.notestovuoto);
			MyUtil.showToast(ts, this);
		}
		else {

			// Newlines are the entry separator in the stored lists, so they are turned into spaces
			// to keep one text per entry.
			ets = ets.replace("\n", " ");

			// Builds "yyyy-MM-dd 00:00:00" with zero-padded month and day, so every note of a day
			// gets the same time value.
			String s = dyear + "-" + (dmonth < 10 ? "0" : "") + dmonth + "-" + (dday < 10 ? "0" : "") + dday;
			s += " 00:00:00";
			s = String.valueOf(myUtil.fromDatetoTime(s));

			// Appending to both lists at once keeps each text at the same index as its time.
			dataora.add(s);
			msg.add(ets);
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
