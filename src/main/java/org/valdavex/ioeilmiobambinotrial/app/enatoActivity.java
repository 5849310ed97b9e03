/*
 * Collects a birth report (name, date, time, sex, length and weight) and sends it with
 * myUtil.sendEmail from the send menu item. The date comes from a DatePickerDialog and is accepted
 * only if it falls between now minus 8 × MyUtil.TW and now. The time comes from a 24-hour
 * TimePickerDialog, and two seek bars copy their values into the length and weight fields with "
 * cm" and " g" suffixes. Before sending, the code reads a stored time under the TIMESN preference
 * and refuses to send while that time is still in the future. After a send whose result starts
 * with "y", it stores the current time plus MINTIMESN and closes the screen.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class enatoActivity extends AppCompatActivity {

    MyUtil myUtil = new MyUtil();
    Resources resources;
    Context context;
    ImageView ciuccioFIW;
    ImageView ciuccioMIW;
    boolean isMale;
    EditText nomeET;
    EditText dataET;
    EditText oraET;
    EditText altezzaET;
    EditText pesoET;
    SeekBar altezzaSB;
    SeekBar pesoSB;

    public String day;
    public String month;
    public String year;
    String data;
    private final String TIMESN="TIMESN";
    /**
     * Delay added to the send time after a successful send; it is copied from MyUtil.TC in
     * onCreate.
     */
    private long MINTIMESN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        resources = getResources();
        context = this;
        isMale=true;
        data="";
        MINTIMESN=MyUtil.TC;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enato);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ciuccioMIW=(ImageView)findViewById(R.id.ciuccioMIW);
        ciuccioFIW=(ImageView)findViewById(R.id.ciuccioFIW);
        nomeET=(EditText)findViewById(R.id.nomeET);
        dataET=(EditText)findViewById(R.id.dataET);
        oraET=(EditText)findViewById(R.id.oraET);
        altezzaET=(EditText)findViewById(R.id.altezzaET);
        pesoET=(EditText)findViewById(R.id.pesoET);
        altezzaSB=(SeekBar)findViewById(R.id.altezzaSB);
        pesoSB=(SeekBar)findViewById(R.id.pesoSB);

        oraET.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        oraET.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(getString(R.string.selora));
                mTimePicker.show();
            }
        });

        // Fills the fields from the seek bars' starting values, because the listeners below fire
        // only when progress changes. The suffix format must stay in sync with checkDati, which
        // strips " cm" and " g" before parsing.
        altezzaET.setText(String.format("%d cm",altezzaSB.getProgress()));
        pesoET.setText(String.format("%d g",pesoSB.getProgress()));

        altezzaSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                altezzaET.setText(String.valueOf(progress).concat(" cm"));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        pesoSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pesoET.setText(String.valueOf(progress).concat(" g"));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * The tapped view's content description picks the sex. A description that matches neither
     * string sets isMale to false and leaves both icons with the plain border.
     */
    public void sexofbaby(View v) {
        isMale=v.getContentDescription().equals(getString(R.string.maschio));
        ciuccioMIW.setBackgroundResource(isMale?R.drawable.borderfucsia:R.drawable.bordersmuss);
        ciuccioFIW.setBackgroundResource(v.getContentDescription().equals(getString(R.string.femmina))?R.drawable.borderfucsia:R.drawable.bordersmuss);
    }

    /**
     * The dialog opens on today's date; Calendar.MONTH is zero-based, and DatePickerDialog expects
     * it that way.
     */
    public void openDateDialog(View v) {
        Calendar c = Calendar.getInstance();
        int myear = c.get(Calendar.YEAR);
        int mmonth = c.get(Calendar.MONTH);
        int mday = c.get(Calendar.DAY_OF_MONTH);
        mDateSetListener dputil = new mDateSetListener();

        DatePickerDialog dialog = new DatePickerDialog(this, dputil, myear, mmonth, mday);
        dialog.show();
    }

    class mDateSetListener implements DatePickerDialog.OnDateSetListener{
        @Override
        public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth){
            Date d= new Date();
            long MINDATE=d.getTime()-(8L*MyUtil.TW);
            long CURRDATE=d.getTime();

            String giorno = String.format("%02d",dayOfMonth);
            String mese = String.format("%02d",monthOfYear + 1);
            String anno =String.format("%04d",myear);
            String dateToTest=giorno+"/"+mese+"/"+anno;

            long mytime=MyUtil.fromDatetoTime(dateToTest,"dd/MM/yyyy");
            if ((mytime<=CURRDATE)&&(mytime>=MINDATE)) {
                day = giorno;
                month = mese;
                year = anno;
                data = dateToTest;
                // This local variable shadows the dataET field, but both refer to the same view.
                EditText dataET = (EditText) findViewById(R.id.dataET);
                dataET.setText(data);
            } else {
                MyUtil.showToast(R.string.err2_sn,context);
            }
        }
    }

    /**
     * Returns true only when the name, date and time are non-empty, the length is between 1 and
     * 100, and the weight is between 1 and 10000. The units added by the seek bar listeners are
     * removed before Integer.valueOf. Any parse failure, such as text that is not a number, is
     * caught and gives false. For example, "50 cm" and "0 g" fail because the weight is 0.
     */
    private boolean checkDati() {
        try {
            boolean result = false;
            String nome = nomeET.getText().toString().trim();
            String data = dataET.getText().toString().trim();
            String time = oraET.getText().toString().trim();
            int altezza = Integer.valueOf(altezzaET.getText().toString().trim().replace(" cm", ""));
            int peso = Integer.valueOf(pesoET.getText().toString().trim().replace(" g", ""));
            if (!nome.equals("") && !data.equals("") && !time.equals("") && (altezza > 0) && (peso > 0) && (altezza <= 100) && (peso <= 10000)) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enato, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean o=true;
        int id = item.getItemId();
        Date d = new Date();
        long tn;
        long CURRDATE = d.getTime();
        String timesn = MyUtil.loadPrefs(TIMESN, context);
        switch (id) {
            case R.id.send:
                // A stored value of "-" skips the wait check. A stored time later than now blocks
                // the send with err1_sn. A value that cannot be parsed is only logged, and the
                // send goes ahead.
                if (!timesn.equals("-")) {
                    try {
                        if (Long.valueOf(timesn) > CURRDATE) {
                            MyUtil.showToast(R.string.err1_sn, context);
                            break;
                        }
                    } catch (Exception e) {
                        Log.e("enatoActivity",e.getMessage());
                    }
                }
                try {
                    // When validation fails, nothing is shown and the screen stays open.
                    if (checkDati()) {
                        String msg = "Nome: " + nomeET.getText().toString();
                        msg += "\nData: " + dataET.getText().toString();
                        msg += "\nOra: " + oraET.getText().toString();
                        msg += "\nSesso: " + (isMale ? getString(R.string.maschio) : getString(R.string.femmina));
                        msg += "\nLunghezza: " + altezzaET.getText().toString();
                        msg += "\nPeso: " + pesoET.getText().toString();
                        // The message also carries the device's Settings.Secure.ANDROID_ID.
                        msg += "\nID: " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        String ee = myUtil.sendEmail("SEGN NASC", msg, context);
                        // Only the first character of the result is checked. An empty result makes
                        // substring throw, and the catch below shows the connection error toast.
                        String iss = ee.substring(0, 1);
                        boolean issent = iss.equals("y");
                        if (issent) {
                            // Blocks further sends until now plus MINTIMESN, enforced by the check
                            // at the top of this case.
                            tn = d.getTime() + MINTIMESN;
                            MyUtil.setPrefs(TIMESN, String.valueOf(tn), context);
                            MyUtil.showToast(R.string.segnalazioneok_rn, context);
                            finish();
                        } else {
                            MyUtil.showToast(R.string.errconnessione, context);
                        }
                    }
                } catch (Exception e) {
                    MyUtil.showToast(R.string.errconnessione, context);
                }
                break;
            default:
                o=super.onOptionsItemSelected(item);
        }
        return o;
    }
}
