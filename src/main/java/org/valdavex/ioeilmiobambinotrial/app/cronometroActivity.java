/*
 * Runs the trial version of a timer screen that keeps a list of recorded timestamps and shows them
 * as lines in a results text view. onCreate binds the views, calls resetall to clear the counters
 * and the display, and then shows a download prompt. The start button and both menu items only
 * show that prompt. toggle removes the newest entry from the list and from the text. avanti and
 * indietro step through the info_crono string array, wrapping at both ends.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class cronometroActivity extends AppCompatActivity {
    MyUtil myUtil = new MyUtil();
    int ninfo;
    private static int MAXMIN=29;
    int numerocontrazioni;
    /**
     * Placeholder that the ticker view shows whenever there is no entry to report.
     */
    private static String WAIT="----";
    private static String FORMATOHHMMSS = "HH:mm:ss";
    private static String FORMATODDMMYYYY = "dd-MM-yyyy";
    private static String FORMATOTUTTO=FORMATODDMMYYYY+" "+FORMATOHHMMSS;

    int tckrefresh;
    TextView twinfo;
    Long tempomediocontrazioni;
    Resources resource;
    Long ultimacontrazione;
    TextView twticker;
    int tckcnt;
    boolean espandi;
    Button add;
    Button sta;
    Button sto;
    SeekBar sb;
    TextView twris;
    Chronometer crono;
    Long cronobase;

    /**
     * Holds one value per recorded entry, oldest first; its size is expected to match
     * numerocontrazioni, which toggle relies on when it indexes the list.
     */
    private ArrayList<Long> contrazioni=new ArrayList<Long>();
    boolean ison;
    Long primacontrazione;
    Long cronoprec;

    /**
     * Undoes the newest entry. It decrements the counter, then subtracts that entry's gap from
     * tempomediocontrazioni: the difference from the previous value, divided by 1000 with integer
     * division, plus one. For example, values 10000 and 15500 give 5500/1000 = 5, plus one, so 6
     * is subtracted. It then removes the index-th element (remove(int) removes by position) and
     * drops the first line of twris. With no newline, indexOf returns -1 and substring(0) leaves
     * the text unchanged.
     */
    public void toggle(View v) {
        if (numerocontrazioni >= 1) {
            numerocontrazioni--;
            if (numerocontrazioni > 0) {
                tempomediocontrazioni = tempomediocontrazioni-(1+(contrazioni.get(numerocontrazioni)-contrazioni.get(numerocontrazioni-1))/1000);
                ultimacontrazione=contrazioni.get(numerocontrazioni-1);
            } else {
                tempomediocontrazioni=0L;
                twticker.setText(WAIT);
            }
            contrazioni.remove(numerocontrazioni);
            String dd = twris.getText().toString();
            dd = dd.substring(dd.indexOf("\n") + 1);
            twris.setText(dd);
        }
    }

    public void stopProc(){
        ison=false;
        // Saves the chronometer base minus the current elapsed time, which is the negative of the
        // time shown. For example, base 1000 and now 61000 store -60000.
        cronoprec=crono.getBase()-SystemClock.elapsedRealtime();
        crono.stop();
        sta.setBackgroundResource(R.drawable.buttonbordblkgrrett);
        sta.setText("start");
    }

    public void start(View v) {
        // Trial version: only prompts to download the full app
        myUtil.demoAlertShow(getString(R.string.doyoudownload),cronometroActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cronometro, menu);
        return true;
    }

    /**
     * Must run only after onCreate has bound every view, because stopProc and the later steps use
     * crono, sta, twticker, twinfo and twris directly.
     */
    private void resetall() {
        stopProc();
        sto.setEnabled(false);
        add.setEnabled(false);
        sta.setBackgroundResource(R.drawable.buttonbordblkgrrett);
        // Set to true because espandiTV below flips it, so the results view always ends up
        // collapsed to 2 lines after a reset.
        espandi=true;
        numerocontrazioni = 0;
        tempomediocontrazioni=0L;
        ultimacontrazione=0L;
        primacontrazione=0L;
        cronobase=0L;
        cronoprec=0L;
        tckcnt=0;
        tckrefresh=0;
        ninfo=0;
        twticker.setText(WAIT);
        twinfo.setText(getString(R.string.fase0_crono));
        TextView tvseek=(TextView) findViewById(R.id.statTV_crono);
        // tckcnt was just set to 0, so this shows the first info_crono message.
        tvseek.setText(resource.getStringArray(R.array.info_crono)[tckcnt]);
        espandiTV();
        twris.setText("");
        // Overrides the chronometer's own text so the reset display reads zero.
        crono.setText("00:00");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        int id = item.getItemId();
        if (id == R.id.menucronoreset_crono) {
            myUtil.demoAlertShow(getString(R.string.doyoudownload),cronometroActivity.this);
        } else if (id == R.id.menuespanditv_crono) {
            myUtil.demoAlertShow(getString(R.string.doyoudownload),cronometroActivity.this);
        } else {
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Moves to the next message in info_crono, wrapping from the last index back to 0.
     */
    public void avanti(View v) {
        final String[] infmsg = resource.getStringArray(R.array.info_crono);
        tckcnt++;
        if (tckcnt>=infmsg.length) {
            tckcnt=0;
        }
        TextView tvseek=(TextView) findViewById(R.id.statTV_crono);
        tvseek.setText(infmsg[tckcnt]);
    }

    /**
     * Moves to the previous message, wrapping from index 0 to the last one.
     */
    public void indietro(View v) {
        final String[] infmsg = resource.getStringArray(R.array.info_crono);
        tckcnt--;
        if (tckcnt<0) {
            tckcnt=infmsg.length-1;
        }
        TextView tvseek=(TextView) findViewById(R.id.statTV_crono);
        tvseek.setText(infmsg[tckcnt]);
    }

    /**
     * Switches the results view between 10 and 2 visible lines on every call.
     */
    public void espandiTV(){
        espandi=!espandi;
        twris.setMaxLines(espandi?10:2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cronometro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        resource= getResources();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sb=(SeekBar)findViewById(R.id.seekBar);

        crono=(Chronometer)findViewById(R.id.chronometer);
        twris=(TextView)findViewById(R.id.textView);
        twticker=(TextView)findViewById(R.id.tickerTV_crono);
        twinfo=(TextView)findViewById(R.id.infoTV_crono);
        sto=(Button) findViewById(R.id.button31);
        sta=(Button) findViewById(R.id.button30);
        add=(Button) findViewById(R.id.button29);

        // The views are looked up above, so resetall can use them here.
        resetall();
        myUtil.demoAlertShow(getString(R.string.doyoudownload),cronometroActivity.this);
    }

}
