/*
 * Drives the main pregnancy screen. Inputs come from shared preferences: a last-period date, cycle
 * length, luteal length and the mother's age. From these, calcola derives conception and due
 * dates, the current week and day, exams, fetal size tables, zodiac sign, moon phase and a sex
 * estimate, and writes them into the layout. onCreate sets default notification preferences,
 * schedules infoService with a repeating alarm, then runs refreshActivity, agendaNote and the
 * one-shot dialogs in that order. Fields such as sweeks, segno, pietra and wdsmsg are filled by
 * calcola and read later by the click handlers. Screens started with request code 1 cause a full
 * refresh when they return RESULT_OK.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Callbacks and the methods taking a View share state through public fields; most handlers rely on
 * calcola having run at least once through refreshActivity.
 */
public class MainActivity extends AppCompatActivity {

    // una settimana in ms
    static long tw = MyUtil.TW;
    // un'ora in ms
    static long to = MyUtil.TO;

    /**
     * The fixed substring offsets used throughout (0-2 day, 3-5 month, 6-10 year) depend on this
     * pattern, so changing it breaks every split of a formatted date.
     */
    static String DATEFORMAT = "dd/MM/yyyy";

    // program variables
    public String year, bmonth, byear;
    /**
     * day, month and year hold the raw preference strings; bday, bmonth and byear are the copies
     * made by openDateDialog. onCreate sets them to "", which tells refreshActivity that no
     * rollback data exists yet.
     */
    public String month, bday;
    /**
     * segno is the zodiac name set by calcola and used as a drawable name; while it is ""
     * dialogOroscopo does nothing.
     */
    public String day, segno;
    /**
     * etamamma, durciclo, durluteale and their b-prefixed copies follow the same load-and-backup
     * scheme as the date fields; durciclo starts as "-" in onCreate until preferences are loaded.
     */
    public String etamamma, betamamma;
    public String durciclo, bdurciclo;
    public String durluteale, bdurluteale;
    /**
     * wdsmsg is fetched by calcola through MyUtil.getWdsMsg, and "" or "-" both mean there is
     * nothing to show; tipsoftheday is loaded only while istrialend is false.
     */
    public String wdsmsg, tipsoftheday;
    /**
     * cl gates the agenda, journal, personal data, settings and birth-report actions; onCreate
     * sets it to true before the first refresh.
     */
    public boolean cl = false;
    /**
     * sweeks is the current pregnancy week as text (completed weeks plus one). refreshActivity
     * empties it, and calcola sets "-1" first and then the computed week. openTools and
     * openmumjournal accept only 1 to 41.
     */
    public String sweeks = "";
    /**
     * Numeric copies parsed from the preference strings; Integer.parseInt throws
     * NumberFormatException if a stored value is not a number.
     */
    public int nyear, ndurciclo, ndurluteale, netamamma;
    /**
     * ndati is the agenda entry count set by loadDati; pietra is the 0 to 11 index chosen by
     * calcolasegnozodiacale for the zodiac string arrays.
     */
    public int nmonth, nday, ndati, pietra;
    /**
     * Set to this in onCreate before any dialog or preference call that uses it.
     */
    Context context;
    Resources res;
    String newLine = System.getProperty("line.separator");
    /**
     * Instance for MyUtil's non-static helpers; its static helpers are called on the class.
     */
    MyUtil myUtil = new MyUtil();
    /**
     * Timestamps of agenda notes, parallel to msg: entry k of one list belongs to entry k of the
     * other, which loadDati checks by comparing sizes.
     */
    ArrayList <String> dataora = new ArrayList<String>();
    ArrayList <String> msg = new ArrayList<String>();
    /**
     * Holds the last dialog built by openAlert.
     */
    private AlertDialog dialog = null;

    // lancia avviso installazione full
    private boolean verifyDemoapp() {

        // Returns true only when the uninstall prompt was shown, which lets refreshActivity skip
        // its own trial-end alert.
        boolean ris = false;

        // isPackageInstalled decides whether to prompt. The positive button asks the system to
        // remove this package through ACTION_DELETE; the negative one only closes the dialog.
        if (myUtil.isPackageInstalled(this)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setMessage(getString(R.string.verifyinstDemo));

            alertDialogBuilder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Uri packageURI = Uri.parse("package:org.valdavex.ioeilmiobambinotrial.app");
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(uninstallIntent);

                }
            })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            ris = true;
        }
        return ris;
    }

    /**
     * Delegates to MyUtil, with this activity as the context.
     */
    public void demoAlertShow(String msg) {
        myUtil.demoAlertShow(msg, this);
    }

    // bottone pagina gravidanza
    public void open_calcola_peso(View view) {

        // Relies on the context field set in onCreate; once istrialend reports true, the tap does
        // nothing.
        if (!myUtil.istrialend(context)) {

            Intent intent = new Intent(getApplicationContext(), calcola_peso.class);
            startActivity(intent);
        }
    }

    // pulsante tips
    public void tipsofthedayclick(View v) {
        // After the trial has ended, the tap is ignored; otherwise totdActivity is started without
        // waiting for a result.
        if (!myUtil.istrialend(this)) {
            Intent intent = new Intent(getApplicationContext(), totdActivity.class);
            startActivity(intent);
        }
    }

    // aggiorna attività con le nuove date
    public void refreshActivity() {

        // today is captured once, so the default last-period date and the rest of the refresh use
        // the same instant.
        Date today = new Date();
        sweeks = "";
        // se non avevo caricato le date personali, le imposto di default
        if (MyUtil.loadPrefs("giorno", this).equals("-")) {

            // ultimo ciclo 80 giorni fa
            long tm = today.getTime() - 80 * MyUtil.TC;

            // The default date is 80 days back, formatted with DATEFORMAT and split by fixed
            // offsets into the day, month and year preferences. With the 28/14 defaults, calcola
            // then lands in week 12.
            String mi = MyUtil.fromTimetoDate(tm, DATEFORMAT);

            MyUtil.setPrefs("giorno", mi.substring(0, 2), this);
            MyUtil.setPrefs("mese", mi.substring(3, 5), this);
            MyUtil.setPrefs("anno", mi.substring(6, 10), this);
            // Defaults are a 28-day cycle, a 14-day luteal phase and a mother aged 28. That age
            // lies within 18 to 45, so the sex estimate is shown.
            MyUtil.setPrefs("durciclo", "28", this);
            MyUtil.setPrefs("durluteale", "14", this);
            MyUtil.setPrefs("etamamma", "28", this);

        }

        // carica dalle preferenze
        day = MyUtil.loadPrefs("giorno", this);
        month = MyUtil.loadPrefs("mese", this);
        year = MyUtil.loadPrefs("anno", this);
        durciclo = MyUtil.loadPrefs("durciclo", this);
        durluteale = MyUtil.loadPrefs("durluteale", this);
        etamamma = MyUtil.loadPrefs("etamamma", this);

        // These parses throw NumberFormatException if a preference holds a non-numeric value such
        // as "-".
        nday = Integer.parseInt(day);
        nmonth = Integer.parseInt(month);
        nyear = Integer.parseInt(year);
        ndurciclo = Integer.parseInt(durciclo);
        ndurluteale = Integer.parseInt(durluteale);
        netamamma = Integer.parseInt(etamamma);

        // With the trial ended, no computation runs and sweeks stays empty, so ecozoom, openTools
        // and openmumjournal refuse to open their screens.
        if (myUtil.istrialend(this)) {

            sweeks = "";

            // se installato lancia avviso full
            if (!verifyDemoapp()) {
                demoAlertShow(getString(R.string.tryenddoyoudownload));
            }
        } else {

            // calcola returns false for a future date, for under one completed week, or for 42 or
            // more completed weeks; only then is a rollback attempted.
            if (!calcola()) {

                // ripristina i dati precedenti e ricalcola
                if (!durciclo.equals("-")) {

                    // Any failure of calcola (future date, under one or past 42 weeks) restores,
                    // but only when openDateDialog saved values to restore (bday is "" until then).
                    if (bday.equals(""))
                        return;

                    // finish() only schedules the close, so the restore lines after it still run
                    // in this call.
                    if (bday.equals("-")) {
                        finish();
                    }

                    // Writes back the copies saved by openDateDialog, then reloads and reparses
                    // them and recomputes, so the screen returns to the last accepted data.
                    MyUtil.setPrefs("giorno", bday, this);
                    MyUtil.setPrefs("mese", bmonth, this);
                    MyUtil.setPrefs("anno", byear, this);
                    MyUtil.setPrefs("durciclo", bdurciclo, this);
                    MyUtil.setPrefs("durluteale", bdurluteale, this);
                    MyUtil.setPrefs("etamamma", betamamma, this);

                    day = MyUtil.loadPrefs("giorno", this);
                    month = MyUtil.loadPrefs("mese", this);
                    year = MyUtil.loadPrefs("anno", this);
                    durciclo = MyUtil.loadPrefs("durciclo", this);
                    durluteale = MyUtil.loadPrefs("durluteale", this);
                    etamamma = MyUtil.loadPrefs("etamamma", this);

                    nday = Integer.parseInt(day);
                    nmonth = Integer.parseInt(month);
                    nyear = Integer.parseInt(year);
                    ndurciclo = Integer.parseInt(durciclo);
                    ndurluteale = Integer.parseInt(durluteale);
                    netamamma = Integer.parseInt(etamamma);

                    // The result of this second calcola is not checked; if the restored data also
                    // fails, only its toast appears.
                    calcola();
                }
            }
            // Runs after both a successful and a restored computation, showing the uninstall
            // prompt whenever MyUtil's package check is true.
            verifyDemoapp();
        }
    }

    // agenda
    private int loadDati() {

        // Counters and lists are reset first, so a -1 return leaves ndati at 0. dataora may
        // already hold split entries when msg turns out to be missing.
        ndati = 0;
        dataora.clear();
        msg.clear();

        // Both preferences store entries joined by \n, and "-" marks that the key is unset.
        String dos = MyUtil.loadPrefs("dataora", this);
        if (dos.equals("-")) {
            return -1;
        }

        dataora = myUtil.split(dos, "\n");

        String ms = MyUtil.loadPrefs("msg", this);
        if (ms.equals("-")) {
            return -1;
        }

        msg = myUtil.split(ms, "\n");

        // Lists of different length would misalign timestamps and messages, so the whole agenda is
        // treated as absent.
        if (dataora.size() != msg.size()) {
            return -1;
        }

        // On success, ndati equals the number of entries in both lists.
        ndati = dataora.size();

        return ndati;
    }

    // agenda
    private int agendaNote() {

        // prossime counts notes from ntoday on, and scadute counts notes older than ntoday minus
        // AGENDA_TO_NOTIFY_MIN. recenti counts the ones in between, and pos indexes msg.
        int prossime, scadute, recenti, pos;
        Date today = new Date();

        // Returns -1 when nothing was loaded or the lists disagree, leaving the badge and the
        // stored lists untouched.
        int n = loadDati();

        if (n <= 0) {
            return -1;
        }

        // contatori note future, scadute e recenti
        prossime = scadute = recenti = pos = 0;

        // ntoday is the current time formatted and parsed back through MyUtil's date helpers;
        // every note timestamp is compared against it.
        long ntoday = MyUtil.fromDatetoTime(MyUtil.fromTimetoDate(today.getTime(), 0), 2);

        String smsg = "";
        String sdataora = smsg;

        // Example: dataora [t1, t2], with t1 older than the MIN window and t2 after ntoday. t1
        // counts as scaduta, pos moves to 1 and t1 is skipped; t2 counts as prossima and is copied
        // together with msg.get(1).
        for (String d : dataora) {

            // Each entry must be a decimal long; otherwise Long.valueOf throws
            // NumberFormatException, which is not caught here.
            long dt = Long.valueOf(d);

            // Only notes before ntoday + AGENDA_TO_NOTIFY_MAX are classified; later ones are
            // copied through without being counted.
            if (dt < ntoday + MyUtil.AGENDA_TO_NOTIFY_MAX) {

                // futura
                if (dt >= ntoday) {
                    prossime++;
                } else if (dt < ntoday - MyUtil.AGENDA_TO_NOTIFY_MIN) {
                    // scaduta
                    scadute++;
                    // pos is the position in msg, so it is advanced for skipped entries as well,
                    // keeping messages aligned with dataora.
                    pos++;
                    continue;
                } else {
                    // recentissima
                    recenti++;
                }
            }

            // le note scadute non vengono ricopiate

            if (!sdataora.equals("")) {
                // A separator goes before every kept entry except the first, rebuilding the same
                // \n-joined format that loadDati reads.
                sdataora += "\n";
                smsg += "\n";
            }

            sdataora += d;
            smsg += msg.get(pos);
            pos++;
        }

        // Preferences are rewritten only when at least one note was classified, since that is the
        // only case where an expired note can have been dropped.
        if (prossime != 0 || recenti != 0 || scadute != 0) {

            // The badge shows prossime + recenti next to the agenda label; with only expired notes
            // it reverts to the plain label and icon.
            if (prossime > 0 || recenti > 0) {
                ((TextView) findViewById(R.id.textAgenda_ic)).setText(String.format(Locale.ITALY, "%s\n(%d)", getString(R.string.menuagenda), prossime + recenti));
                ((ImageButton) findViewById(R.id.imageAgenda_ic)).setImageResource(R.drawable.buttonagendamsg);

            } else {
                ((TextView) findViewById(R.id.textAgenda_ic)).setText(getString(R.string.menuagenda));
                ((ImageButton) findViewById(R.id.imageAgenda_ic)).setImageResource(R.drawable.buttonagenda);
            }

            MyUtil.setPrefs("dataora", sdataora, this);
            MyUtil.setPrefs("msg", smsg, this);
        }

        // Returns the number of upcoming and recent notes; 0 when every counted note had expired
        // or none fell inside the window.
        return prossime + recenti;
    }

    // apri dialog oroscopo
    public void dialogOroscopo(View view) {

        // segno and pietra come from calcolasegnozodiacale during calcola; before that segno is ""
        // and the tap does nothing.
        if (!segno.equals("")) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.oroscopo_dialog);
            dialog.setCancelable(true);

            dialog.setCanceledOnTouchOutside(true);

            // pietra indexes four parallel string arrays, so each one must hold at least 12
            // entries in the same sign order.
            String descrizione = res.getStringArray(R.array.descrizioni_or)[pietra];
            String colore = getString(R.string.colore_or) + " " + res.getStringArray(R.array.colori_or)[pietra];
            String pietre = getString(R.string.pietre_or) + " " + res.getStringArray(R.array.pietrezodiaco)[pietra];
            String numero = getString(R.string.numero_or) + " " + res.getStringArray(R.array.numeri_or)[pietra];

            ImageView image = (ImageView) dialog.findViewById(R.id.oroscopoIM);
            // The sign image is looked up by name, since segno doubles as a drawable resource
            // name.
            image.setImageResource(getResources().getIdentifier(segno, "drawable", getApplicationContext().getPackageName()));
            ((TextView) dialog.findViewById(R.id.curiositaTW)).setText(String.format("%s\n\n%s\n\n%s", numero, colore, pietre));
            ((TextView) dialog.findViewById(R.id.testoTW)).setText(descrizione);
            dialog.show();
        }
    }

    // mostra il messaggio di segnalazione nascita, se presente
    private void openEnatoDialog() {

        // After display the stored message is set to "-" through setWdsMsg, so the same message is
        // not shown twice by this method.
        if (!wdsmsg.equals("") && !wdsmsg.equals("-")) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.segnala_nascita_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView testo = (TextView) dialog.findViewById(R.id.testoTW);
            testo.setText(wdsmsg);

            dialog.show();

            myUtil.setWdsMsg("-", context);
        }
    }

    // segnala nascita (ENATO)
    public void openSegnNascita(View view) {

        // cl is set in onCreate; while it is false, the verificalic toast appears instead of
        // enatoActivity.
        if (!cl) {
            MyUtil.showToast(getString(R.string.verificalic), context);
        } else {
            Intent intent = new Intent(getApplicationContext(), enatoActivity.class);
            startActivity(intent);
        }
    }

    // e' attivo il Service infoService ?
    private boolean isMyServiceRunning() {

        // Scans every running service for infoService by fully qualified class name. Any exception
        // is swallowed and reported as not running, which makes onCreate schedule the alarm again.
        try {

            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("org.valdavex.ioeilmiobambinotrial.app.infoService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    // inizializza l'activity, avvia il servizio e calcola i dati della gravidanza
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fields are initialised before super.onCreate. The "" b-copies tell refreshActivity that
        // no rollback data exists, and durciclo "-" is replaced once preferences are loaded.
        res = getResources();

        context = this;
        durciclo = "-";
        byear = "";
        bmonth = "";
        bday = "";
        segno = "";
        wdsmsg = "";
        tipsoftheday = "";


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // Notification switches default to "1" only when absent, so values chosen later survive
        // restarts.
        if (MyUtil.loadPrefs("notifyAct", context).equals("-")) {
            MyUtil.setPrefs("notifyAct", "1", context);
        }

        if (MyUtil.loadPrefs("notifyTips", context).equals("-")) {
            MyUtil.setPrefs("notifyTips", "1", context);
        }

        if (MyUtil.loadPrefs("notifyWds", context).equals("-")) {
            MyUtil.setPrefs("notifyWds", "1", context);
        }

        // avvia infoService se non e' gia' attivo
        if (!isMyServiceRunning()) {

            // Scheduled only when infoService is not found among the running services.
            AlarmManager serviceis = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);

            Intent intentis = new Intent(context, infoService.class);

            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent for request code 0
            // and this intent before creating a new one.
            PendingIntent pendingis = PendingIntent.getService(context, 0, intentis, PendingIntent.FLAG_CANCEL_CURRENT);

            // primo avvio fra 60 secondi, poi ogni MyUtil.TO
            Calendar calis = Calendar.getInstance();
            calis.add(Calendar.SECOND, 60);
            // First run is 60 seconds from now, then every MyUtil.TO; RTC_WAKEUP wakes the device
            // for each run.
            serviceis.setRepeating(AlarmManager.RTC_WAKEUP, calis.getTimeInMillis(), MyUtil.TO, pendingis);
        }

        // my version number
        String mVersionNumber = "?";
        try {
            String pkg = context.getPackageName();
            // If the package lookup fails, the version stays "?", which disables the version check
            // below.
            mVersionNumber = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // nuova versione
        if (!MyUtil.loadPrefs("changelog", context).equals(mVersionNumber) && !mVersionNumber.equals("?")) {

            // On a versionName different from the stored one, the new version is stored and "licv"
            // is reset to "-".
            MyUtil.setPrefs("changelog", mVersionNumber, context);
            // forza ancora licenza
            MyUtil.setPrefs("licv", "-", context);
        }

        // Set before refreshActivity, so every gated handler sees it once the activity exists.
        cl = true;

        // Order matters: refreshActivity runs calcola, which loads the wdsmsg checked just below.
        refreshActivity();
        agendaNote();

        if (!wdsmsg.equals("-") && !wdsmsg.equals("")) {
            openEnatoDialog();
        }
        // The rating prompt comes last, after any birth-report dialog has been opened.
        doyouvote();
    }

    public void clickbanner(View view) {
        // Opens this app's store page through a market: scheme intent; NEW_TASK lets the store
        // open in its own task. startActivity throws ActivityNotFoundException if nothing handles
        // the scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=org.valdavex.ioeilmiobambinotrial.app"));
        startActivity(intent);
    }

    // chiede di votare l'app, al massimo una volta al giorno
    public void doyouvote() {

        // date_voto works as a small state machine. "-" on first run becomes "1" with no prompt.
        // Any other value that differs from today's date prompts and stores today, giving at most
        // one prompt per day, and "mai" stops prompts for good.
        Date today = new Date();
        String currdate = MyUtil.fromTimetoDate(today.getTime());
        String datevoto = MyUtil.loadPrefs("date_voto", context);

        if (datevoto.equals("mai")) {
            return;
        }

        if (!currdate.equals(datevoto)) {

            if (datevoto.equals("-")) {
                MyUtil.setPrefs("date_voto", "1", context);

            } else {

                // Today's date is stored before the dialog appears, so dismissing it still counts
                // as today's prompt.
                MyUtil.setPrefs("date_voto", currdate, context);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.vuoivotare));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.sivoto),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reuses clickbanner, which does not read its view argument, so
                                // null is accepted.
                                clickbanner(null);
                            }
                        }).setNegativeButton(getString(R.string.novoto),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setNeutralButton(getString(R.string.maivoto), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {

                        // "mai" is checked first on every later call and ends the method at once.
                        MyUtil.setPrefs("date_voto", "mai", context);
                        di.cancel();
                    }
                });
                builder.create();
                builder.show();
            }

        }
    }

    // alert utilizzato da questa activity, con un eventuale intent da avviare
    public void AlertShow(String title, String msg, final Intent intact) {

        // An empty title falls back to the activity title.
        if (title.equals("")) {
            title = getTitle().toString();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Started with request code 1, so a RESULT_OK return goes through the refresh
                // branch of onActivityResult; with null, the button only closes the dialog.
                if (intact != null)
                    startActivityForResult(intact, 1);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void updateWidget() {

        int ids[];

        // Pushes fresh data to both widget types by calling their onUpdate directly with every
        // placed widget id; an empty id array is passed through as is.
        ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), AppWidget3x2.class));
        AppWidget3x2 myWidget = new AppWidget3x2();
        myWidget.onUpdate(this, AppWidgetManager.getInstance(this), ids);

        ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), mumJournalWidget.class));
        mumJournalWidget myWidget2 = new mumJournalWidget();
        myWidget2.onUpdate(this, AppWidgetManager.getInstance(this), ids);
    }

    // al ritorno da un'activity aggiorna dati, agenda e widget
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is used by openDateDialog, openAgenda, ecozoom and AlertShow; on
        // RESULT_OK the data, the agenda badge and the widgets are refreshed.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                refreshActivity();
                agendaNote();
                updateWidget();
            }
        } else if (resultCode == RESULT_CANCELED && MyUtil.loadPrefs("giorno", this).equals("-")) {

            // Reached only for request codes other than 1 that come back cancelled while no
            // last-period day has been stored yet.
            finish();
        }

        // errore di connessione
        if (resultCode == 2) {

            // Result code 2 is tested apart from the branches above, so it shows the connection
            // alert for any request code.
            AlertShow("", getString(R.string.verificaconnessione), null);
        }
    }

    // apre ecografia nel dettaglio
    public void ecozoom(View v) {

        // Only an empty sweeks is rejected; the week is passed as-is to FullscreenActivity under
        // the extra key package name + ".url".
        String pkg = getPackageName();

        if (sweeks.equals("")) {
            return;
        }

        if (!cl) {
            MyUtil.showToast(getString(R.string.verificalic), context);
        } else {

            Intent intentBen = new Intent(getApplicationContext(), FullscreenActivity.class);
            intentBen.putExtra(pkg + ".url", sweeks);
            // Request code 1 makes a RESULT_OK return refresh the screen.
            startActivityForResult(intentBen, 1);
            return;
        }
    }

    // tools
    public void openTools(View v) {
        // sweeks is parsed only after "" and "-" are excluded; weeks outside 1 to 41, including
        // the "-1" set at the start of calcola, are ignored.
        if (sweeks.equals("") || sweeks.equals("-")) {
            return;
        }
        int n = Integer.valueOf(sweeks);
        if (n < 1 || n > 41) {
            return;
        }

        // The week reaches toolsActivity through preferences, since the intent carries no extras.
        MyUtil.setPrefs("sweeks", sweeks, context);

        Intent intent = new Intent(getApplicationContext(), toolsActivity.class);
        startActivity(intent);
    }

    // agenda
    public void openAgenda(View v) {

        // Request code 1 makes onActivityResult recount notes and refresh widgets after the agenda
        // returns RESULT_OK.
        if (!cl) {
            MyUtil.showToast(getString(R.string.verificalic), context);
        } else {
            Intent intent = new Intent(getApplicationContext(), agendaActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    // inserisci data ciclo
    public void openPersonaldata(View v) {

        if (!cl) {
            MyUtil.showToast(getString(R.string.verificalic), context);
        } else {

            // Started without a request code and without saving rollback copies, unlike
            // openDateDialog.
            Intent intent = new Intent(getApplicationContext(), inseriscidati.class);
            startActivity(intent);
        }

    }

    // apre il diario della mamma
    public void openmumjournal(View v) {

        String pkg = getPackageName();

        // After refreshActivity, sweeks is empty only on the trial-end path, so the trial-end
        // alert is shown here.
        if (sweeks.equals("")) {
            demoAlertShow(getString(R.string.tryenddoyoudownload));
            return;
        }

        if (sweeks.equals("") || sweeks.equals("-"))
            return;

        // Weeks outside 1 to 41 are ignored; the journal receives the week under the package name
        // + ".url" extra.
        int n = Integer.valueOf(sweeks);

        if (n < 1 || n > 41)
            return;


        if (!cl) {
            MyUtil.showToast(getString(R.string.verificalic), context);
        } else {

            Intent intent = new Intent(getApplicationContext(), mumJournal.class);
            intent.putExtra(pkg + ".url", sweeks);
            startActivity(intent);
        }
    }

    // apertura dialog dati personali
    public void openDateDialog(View v) {

        // Copies the current inputs into the b-fields before launching the editor; if the new data
        // makes calcola fail, refreshActivity writes these copies back.
        final Intent intent = new Intent(getApplicationContext(), inseriscidati.class);
        // salva i valori correnti per poterli ripristinare
        bday = day;
        bmonth = month;
        byear = year;
        bdurciclo = durciclo;
        bdurluteale = durluteale;
        betamamma = etamamma;

        // Request code 1 makes the return go through refreshActivity, where the rollback takes
        // place.
        startActivityForResult(intent, 1);
    }

    // alert di attenzione prima di inserire le date
    private void openAlert() {

        // Its only button leads straight to openDateDialog; the dialog is kept in the dialog
        // field.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(getTitle());
        alertDialogBuilder.setMessage(getString(R.string.periniziaredataciclo));
        alertDialogBuilder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openDateDialog(null);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        dialog = alertDialog;
        alertDialog.show();
    }

    // stima il sesso del nascituro
    public String calcolasesso(int em, int mese) {

        // Reads one character of the cc table, using row em - 18 with 12 columns and column mese -
        // 1. "m" selects the maschio string, and anything else selects femmina.
        String ris = " ";
        String cc = "fmfmmmmmmmmmmfmffmmfmmfffmfmmmmmmfmmmffffffffffffmmfmffmffffmmmfmmfffmmfmffmmfmfmmfmfmfmfmfmfmmmmmmmmfmffmffffmmfmffmfmmmmmffmfmffmffmffmfmmfmffmmfmfmmmmmmmmmmmffmfmfffmffmfmmfmmfmfmmffmfmfmmfmmffmfmmfmffmfmfmfmfmmfmmfmmmfmmffffffmfffmffmmmmmffmffmffmfffmfffmfmmfmmmmfmfmfmffmffmfmmffmfmfmffmmmmmfmfmfmffmmmfffmmmfffmfmmfmfmfmfmffmfmfmf";
        // Example: em 28 and mese 3 give i = 10 and index 10 * 12 + 2 = 122. The caller limits em
        // to 18..45 and mese comes from the MM field, so i stays within 0..27.
        int i = (em - 18);
        if (cc.substring(i * 12 + mese - 1, i * 12 + mese).equals("m"))
            ris = getString(R.string.maschio);
        else
            ris = getString(R.string.femmina);

        return ris;
    }

    // calcola segno zodiacale
    public String calcolasegnozodiacale(String dt) {

        // pietra is reset to 0, so a day that matches no branch (for example day 32 of month 1)
        // yields segno "" with index 0.
        String segno = "";
        pietra = 0;

        // dt must follow DATEFORMAT, with the day at offsets 0-2 and the month at 3-5; parseInt
        // throws on anything else.
        int nascday = Integer.parseInt(dt.substring(0, 2));
        int nascmonth = Integer.parseInt(dt.substring(3, 5));

        // Each month splits at a cut-off day into two signs. For example, day 24 of month 8 is
        // past 23 and gives vergine with pietra 7. In month 2, any day from 20 up gives pesci,
        // with no upper check.
        switch (nascmonth) {
            case 1:
                if ((nascday <= 21) && (nascday >= 1)) {
                    segno = "capricorno";
                    pietra = 11;
                } else if ((nascday >= 22) && (nascday <= 31)) {
                    segno = "acquario";
                    pietra = 0;
                }
                break;
            case 2:
                if ((nascday <= 19) && (nascday >= 1)) {
                    segno = "acquario";
                    pietra = 0;
                } else if (nascday >= 20) {
                    segno = "pesci";
                    pietra = 1;
                }
                break;
            case 3:
                if ((nascday <= 20) && (nascday >= 1)) {
                    segno = "pesci";
                    pietra = 1;
                } else if ((nascday >= 21) && (nascday <= 31)) {
                    segno = "ariete";
                    pietra = 2;
                }
                break;
            case 4:
                if ((nascday <= 20) && (nascday >= 1)) {
                    segno = "ariete";
                    pietra = 2;
                } else if ((nascday >= 21) && (nascday <= 30)) {
                    segno = "toro";
                    pietra = 3;
                }
                break;
            case 5:
                if ((nascday <= 20) && (nascday >= 1)) {
                    segno = "toro";
                    pietra = 3;
                } else if ((nascday >= 21) && (nascday <= 31)) {
                    segno = "gemelli";
                    pietra = 4;
                }
                break;
            case 6:
                if ((nascday <= 21) && (nascday >= 1)) {
                    segno = "gemelli";
                    pietra = 4;
                } else if ((nascday >= 22) && (nascday <= 30)) {
                    segno = "cancro";
                    pietra = 5;
                }
                break;
            case 7:
                if ((nascday <= 22) && (nascday >= 1)) {
                    segno = "cancro";
                    pietra = 5;
                } else if ((nascday >= 23) && (nascday <= 31)) {
                    segno = "leone";
                    pietra = 6;
                }
                break;
            case 8:
                if ((nascday <= 23) && (nascday >= 1)) {
                    segno = "leone";
                    pietra = 6;
                } else if ((nascday >= 24) && (nascday <= 31)) {
                    segno = "vergine";
                    pietra = 7;
                }
                break;
            case 9:
                if ((nascday <= 22) && (nascday >= 1)) {
                    segno = "vergine";
                    pietra = 7;
                } else if ((nascday >= 23) && (nascday <= 30)) {
                    segno = "bilancia";
                    pietra = 8;
                }
                break;
            case 10:
                if ((nascday <= 22) && (nascday >= 1)) {
                    segno = "bilancia";
                    pietra = 8;
                } else if ((nascday >= 23) && (nascday <= 31)) {
                    segno = "scorpione";
                    pietra = 9;
                }
                break;
            case 11:
                if ((nascday <= 22) && (nascday >= 1)) {
                    segno = "scorpione";
                    pietra = 9;
                } else if ((nascday >= 23) && (nascday <= 30)) {
                    segno = "sagittario";
                    pietra = 10;
                }
                break;
            case 12:
                if ((nascday <= 21) && (nascday >= 1)) {
                    segno = "sagittario";
                    pietra = 10;
                } else if ((nascday >= 22) && (nascday <= 31)) {
                    segno = "capricorno";
                    pietra = 11;
                }
                break;
        }

        // oroscopo pietra
        ((TextView) findViewById(R.id.zodiacotext_am)).setText(getResources().getStringArray(R.array.pietrezodiaco)[pietra]);

        // The stone name has already been written into zodiacotext_am, so this method must run
        // after setContentView.
        return segno;
    }

    public int calcolafaseluna(String DT) {

        // DG and DR are MyUtil's times for the input date and for the fixed reference date. Their
        // difference divided by 1E3, offset by 2.1145E6 and reduced modulo 2.551443E6, gives TL.
        double DG = MyUtil.fromDatetoTime(DT, DATEFORMAT);
        double DR = MyUtil.fromDatetoTime("01/01/2000", DATEFORMAT);
        double TL = (2.1145E6 + (DG - DR) / 1E3) % 2.551443E6;

        // Thresholds are tested from largest to smallest, and each match overwrites RV, so the
        // smallest threshold above TL wins. TL at or above 2.508243E6 keeps 1; TL 700000 passes
        // every check down to 1.2325215E6 but not 681060.75, giving 4. A date before the reference
        // leaves a negative remainder, which ends at 1.
        int RV = 1;

        if (TL < 2.508243E6)
            RV = 8;
        if (TL < 1.95678225E6)
            RV = 7;
        if (TL < 1.87038225E6)
            RV = 6;
        if (TL < 1.3189215E6)
            RV = 5;
        if (TL < 1.2325215E6)
            RV = 4;
        if (TL < 681060.75)
            RV = 3;
        if (TL < 594660.75)
            RV = 2;
        if (TL < 43200)
            RV = 1;

        return RV;
    }

    /**
     * Returns two lines with the mother's expected minimum and maximum weight. It returns "" when
     * the height or weight preference is missing, non-numeric or out of range (weight 30 to 160,
     * height 120 to 210); Double.valueOf throws NumberFormatException on "-".
     */
    private String calcolaPeso(int settimane, int giorni) {

        double pesoretto, pesomin, pesomax, p;

        // mid is the value MyUtil.calcMese gives for this week and day, and the gain factors below
        // scale it.
        double mid = myUtil.calcMese(settimane, giorni);

        try {

            String s = MyUtil.loadPrefs("altezzamamma", context);
            double a = Double.valueOf(s);

            s = MyUtil.loadPrefs("pesomamma", context);
            p = Double.valueOf(s);

            if (p < 30 || p > 160 || a < 120 || a > 210) {
                return "";
            }

            // Height is divided by 100 before squaring. Example: weight 60 and height 165 give 60
            // / 2.7225 = 22.038..., which the two-decimal floor turns into 22.03.
            a = a / 100;
            pesoretto = p / (a * a);
            pesoretto = Math.floor(pesoretto * 100) / 100;

        } catch (NumberFormatException nfe) {
            return "";
        }

        // The floored ratio falls into one of four bands: under 18, 18 to 20, over 20 to 23, and
        // over 23. With the example 22.03, the gains are mid * 0.8 and mid * 1.2.
        pesomin = pesomax = 0;

        if (pesoretto < 18) {

            pesomin = mid * 1.3;
            pesomax = mid * 1.54;

        } else if (pesoretto >= 18 && pesoretto <= 20) {
            pesomin = mid * 1;
            pesomax = mid * 1.3;

        } else if (pesoretto > 20 && pesoretto <= 23) {

            pesomin = mid * 0.8;
            pesomax = mid * 1.2;

        } else if (pesoretto > 23) {
            pesomin = mid * 0.65;
            pesomax = mid * 0.85;
        }

        // round 2 decimali

        String cp = "" + newLine + getString(R.string.pesominimo) + " "
                + (Math.round(100 * p) + Math.round(100 * pesomin)) / 100d + " Kg";
        // Each total is the weight plus the gain, both rounded to hundredths as longs before
        // adding and then divided by 100d; for example, weight 60 and gain 2.4 print 62.4 Kg.
        cp += newLine + getString(R.string.pesomassimo) + " " +
                (Math.round(100 * p) + Math.round(100 * pesomax)) / 100d + " Kg";

        return cp;
    }

    // calcola durata gravidanza, esami da fare e segno zodiacale,
    // fase lunare, eta' del nascituro
    // i dettagli appaiono solo se almeno 5 settimane compiute
    public boolean calcola() {

        // Returns false for a last-period date in the future, for under one completed week, or for
        // 42 or more; refreshActivity then rolls back to saved values.
        boolean ret = true;

        long tc = MyUtil.TC;

        ProgressBar cntdown;

        Date today = new Date();

        // sweeks is set to "-1" and saved before any check, so a future-date failure leaves "-1"
        // both in the field and in preferences.
        sweeks = "-1";
        MyUtil.setPrefs("sweeks", sweeks, context);

        String stoday = MyUtil.fromTimetoDate(today.getTime(), DATEFORMAT);

        // The details table is hidden first and shown again only once at least 5 weeks are
        // completed.
        findViewById(R.id.tableLayout2).setVisibility(View.GONE);

        long cycle = ndurciclo;
        long luteal = ndurluteale;
        String mi = day + "/" + month + "/" + year;

        // mi is rebuilt from the day, month and year strings in DATEFORMAT order; lastcycle serves
        // only to reject dates after now.
        long lastcycle = MyUtil.fromDatetoTime(mi, DATEFORMAT);

        // data ultimo ciclo nel futuro
        if (today.getTime() < lastcycle) {

            Toast.makeText(getApplicationContext(), getString(R.string.dataciclononvalida), Toast.LENGTH_LONG).show();
            ret = false;

        } else {

            // Tips load only while istrialend is false, and the text view is selected so it can
            // scroll.
            if (!myUtil.istrialend(this)) {
                this.tipsoftheday = myUtil.loadtipsoftheday(context);
                ((TextView) findViewById(R.id.space10)).setText(this.tipsoftheday);
                findViewById(R.id.space10).setSelected(true);
            }

            // wdsmsg is refreshed for every non-future date, even when the week checks below fail.
            wdsmsg = myUtil.getWdsMsg(context);

            ((TextView) findViewById(R.id.ultciclo)).setText(String.format("%s %s", getString(R.string.dataultimociclo), mi));
            String s = "" + getString(R.string.datadioggi) + " " + stoday + newLine + newLine;
            s += getString(R.string.lunainfase) + " ";
            // The moon phase uses today's date, not the pregnancy dates. Codes 1 to 4 pair their
            // images with altaprobabilità, and 5 to 8 with bassaprobabilità.
            int i = calcolafaseluna(stoday);

            switch (i) {

                case 1:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunanuova);
                    s += getString(R.string.nuova) + newLine;
                    s += getString(R.string.altaprobabilità);
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunacrescente);
                    s += getString(R.string.crescente) + newLine;
                    s += getString(R.string.altaprobabilità);
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunaprimoquarto);
                    s += getString(R.string.crescente) + newLine;
                    s += getString(R.string.altaprobabilità);
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunagibbosacrescente);
                    s += getString(R.string.crescente) + newLine;
                    s += getString(R.string.altaprobabilità);
                    break;
                case 5:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunapiena);
                    s += getString(R.string.piena) + newLine;
                    s += getString(R.string.bassaprobabilità);
                    break;
                case 6:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunagibbosacalante);
                    s += getString(R.string.calante) + newLine;
                    s += getString(R.string.bassaprobabilità);
                    break;
                case 7:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunaultimoquarto);
                    s += getString(R.string.calante) + newLine;
                    s += getString(R.string.bassaprobabilità);
                    break;
                case 8:
                    ((ImageView) findViewById(R.id.faselunare)).setImageResource(R.drawable.lunacalante);
                    s += getString(R.string.calante) + newLine;
                    s += getString(R.string.bassaprobabilità);
                    break;
            }

            ((TextView) findViewById(R.id.descrluna)).setText(s);

            // data ciclo mestruale
            long menstrual = MyUtil.fromDatetoTime(mi, DATEFORMAT);
            // calcolo data ovulazione (ciclo - periodo luteinico)
            long pregda = menstrual + cycle * tc;
            // Ovulation is the end of the cycle minus the luteal phase; with 28 and 14 it falls 14
            // days after the last period.
            long ovulation = pregda - (luteal * tc);

            // data presunto concepimento
            ((TextView) findViewById(R.id.concepimento)).setText(String.format("%s %s", getString(R.string.dataconcepimento), MyUtil.fromTimetoDate(ovulation, DATEFORMAT)));

            // The due date is 266 days after ovulation, so with the 28/14 defaults it falls 280
            // days after the last period.
            long duedate = ovulation + 38 * 7L * tc; // 266

            // data presunta parto
            s = MyUtil.fromTimetoDate(duedate, DATEFORMAT);
            ((TextView) findViewById(R.id.nascita)).setText(String.format("%s %s", getString(R.string.datanascita), s));

            // determina mese nascita (fra 1 e 12)
            int nascmonth = Integer.parseInt(s.substring(3, 5));

            // segno zodiacale
            ImageButton image = (ImageButton) findViewById(R.id.imageButton);
            Resources resources = getResources();
            // segno is derived from the due-date string s, so the sign shown belongs to the
            // expected birth day.
            segno = calcolasegnozodiacale(s);
            image.setImageResource(resources.getIdentifier(segno, "drawable", getApplicationContext().getPackageName()));

            // stima il sesso del nascituro
            if (netamamma >= 18 && netamamma <= 45) {

                // The table lookup needs an age between 18 and 45 plus the due-date month; outside
                // that age range the prediction is hidden.
                s = calcolasesso(netamamma, nascmonth);

                ((TextView) findViewById(R.id.previsione)).setText(String.format("%s%s", getString(R.string.previsionesesso), s));
                // Colour and stork image are chosen by comparing the returned text with the
                // femmina string.
                if (s.equals(getString(R.string.femmina))) {
                    findViewById(R.id.tableprevisione).setBackgroundColor(Color.rgb(255, 190, 220));
                    ((ImageView) findViewById(R.id.cicogna)).setImageResource(R.drawable.nascbimba);

                } else {
                    findViewById(R.id.tableprevisione).setBackgroundColor(Color.rgb(0, 201, 201));
                    ((ImageView) findViewById(R.id.cicogna)).setImageResource(R.drawable.nascbimbo);
                }

                findViewById(R.id.previsione).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.previsione).setVisibility(View.GONE);
            }

            // Length in cm per completed week: the entry labelled N is read as lunghezza[stweeks -
            // 5] when stweeks equals N, for N from 5 to 41. peso (grams) and battiti (bpm) use the
            // same index, and battiti holds one extra entry for 42.
            double[] lunghezza = new double[] { // settimane da 5 a 41
                    0.5, // 5
                    0.9, // 6
                    1.2, // 7
                    1.6, // 8
                    2.3, // 9
                    3.1, // 10
                    4.1, // 11
                    5.4, // 12
                    7.4, // 13
                    8.7, // 14
                    10.1, // 15
                    11.6, // 16
                    13, // 17
                    14.2, // 18
                    15.3, // 19
                    16.4, // 20
                    26.7, // 21
                    27.8, // 22
                    28.9, // 23
                    30, // 24
                    34.6, // 25
                    35.6, // 26
                    36.6, // 27
                    37.6, // 28
                    38.6, // 29
                    39.9, // 30
                    41.1, // 31
                    42.4, // 32
                    43.7, // 33
                    45, // 34
                    46.2, // 35
                    47.4, // 36
                    48.6, // 37
                    49.8, // 38
                    50.7, // 39
                    51.2, // 40
                    51.7 // 41
            };

            // ---
            double[] peso = new double[] {
                    0.5, // 5
                    0.6, // 6
                    0.8, // 7
                    1, // 8
                    2, // 9
                    4, // 10
                    7, // 11
                    14, // 12
                    23, // 13
                    43, // 14
                    70, // 15
                    100, // 16
                    140, // 17
                    190, // 18
                    240, // 19
                    300, // 20
                    360, // 21
                    430, // 22
                    501, // 23
                    600, // 24
                    660, // 25
                    760, // 26
                    875, // 27
                    1005, // 28
                    1153, // 29
                    1319, // 30
                    1502, // 31
                    1702, // 32
                    1918, // 33
                    2146, // 34
                    2383, // 35
                    2622, // 36
                    2859, // 37
                    3083, // 38
                    3288, // 39
                    3462, // 40
                    3597, //41
            };

            // ---
            double[] battiti = new double[] {
                    85, // 5
                    85, // 6
                    106, // 7
                    127, // 8
                    148, // 9
                    169, // 10
                    172, // 11
                    168, // 12
                    164, // 13
                    160, // 14
                    155, // 15
                    150, // 16
                    150, // 17
                    170, // 18
                    148, // 19
                    147, // 20
                    147, // 21
                    147, // 22
                    145, // 23
                    144, // 24
                    144, // 25
                    144, // 26
                    142, // 27
                    142, // 28
                    141, // 29
                    140, // 30
                    140, // 31
                    139, // 32
                    138, // 33
                    137, // 34
                    136, // 35
                    135, // 36
                    134, // 37
                    133, // 38
                    132, // 39
                    132, // 40
                    131, //41
                    130, //42
            };

            // giorno di gravidanza
            int fetalage = (int) (280 - (duedate - today.getTime()) / tc) - 1;
            // tempo mancante al parto
            long countdown = duedate - today.getTime();
            // settimane
            int weeksleft = (int) (countdown / tw);
            // fetalage is 280 minus the whole days left before the due date, minus 1, with the
            // long division truncating. Example: 80.5 days after the last-period time with 28/14,
            // 199.5 days remain, so fetalage = 280 - 199 - 1 = 80, stweeks 11, sweeks "12", and 80
            // % 7 = 3 days.
            int stweeks = fetalage / 7;

            // sweeks becomes the current week (completed weeks plus one) and is set even when the
            // checks below fail.
            sweeks = String.valueOf(stweeks + 1);

            // Under one completed week, or 42 and more, ends the computation with a toast and
            // false; the tables below cover only 5 to 41.
            if (stweeks < 1) {

                Toast.makeText(getApplicationContext(), getString(R.string.dataciclononvalida), Toast.LENGTH_LONG).show();
                ret = false;

            } else if (stweeks >= 42) {

                Toast.makeText(getApplicationContext(), getString(R.string.superate42settimane), Toast.LENGTH_LONG).show();
                ret = false;
            } else {

                ImageButton ib = (ImageButton) findViewById(R.id.imageButton2);

                // immagine ecografia della settimana
                if (stweeks >= 1) {

                    // Past 30 completed weeks the scan image is always eco40; otherwise the
                    // drawable is eco plus the current week, for example eco12.
                    if (stweeks > 30) {
                        ib.setImageResource(getResources().getIdentifier("eco40", "drawable", getApplicationContext().getPackageName()));
                    } else {
                        ib.setImageResource(getResources().getIdentifier("eco" + sweeks, "drawable", getApplicationContext().getPackageName()));
                    }
                    ib.setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.ecografia1)).setText(String.format("%s%s", getString(R.string.ecografiaallasettimana), sweeks));
                    findViewById(R.id.ecografia1).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.ecografia1).setVisibility(View.GONE);
                    ib.setVisibility(View.GONE);
                }

                // -------------------------

                s = "";

                // Exams are chosen by current week (stweeks + 1), with bands ending at 13, 18, 23,
                // 27, 32, 37 and 39; the last band covers everything up to 42.
                String esami[] = res.getStringArray(R.array.esami);

                if (stweeks + 1 <= 13)
                    s = esami[0];
                else if (stweeks + 1 <= 18)
                    s = esami[1];
                else if (stweeks + 1 <= 23)
                    s = esami[2];
                else if (stweeks + 1 <= 27)
                    s = esami[3];
                else if (stweeks + 1 <= 32)
                    s = esami[4];
                else if (stweeks + 1 <= 37)
                    s = esami[5];
                else if (stweeks + 1 <= 39)
                    s = esami[6];
                else if (stweeks + 1 <= 44)
                    s = esami[7];

                // sostituisce '\n' con il separatore di riga di sistema

                s = s.replace("\n", newLine);

                ((TextView) findViewById(R.id.esami)).setText(s);

                // Days left to the due date drive the countdown bar, which is clamped to 0 after
                // the due date and to 280 above it.
                int days = (int) (countdown / tc);
                cntdown = (ProgressBar) findViewById(R.id.progressBar_ma);
                // dopo la data parto non cresce piu'
                if (duedate < today.getTime())
                    cntdown.setProgress(0);
                else if (days >= 0 && days < 280)
                    cntdown.setProgress(days);
                else if (days > 280)
                    cntdown.setProgress(280);
                else if (days < 0)
                    cntdown.setProgress(0);

                // sweeks and sdays go to preferences; sdays is the day within the current week, 0
                // to 6.
                MyUtil.setPrefs("sweeks", sweeks, context);
                i = fetalage % 7;
                MyUtil.setPrefs("sdays", String.valueOf(i), context);

                String[] mesir = res.getStringArray(R.array.seinel);
                // indice is calcMese for this week and day minus one, selecting the seinel entry
                // shown in monthTW.
                int indice = 0; // 0 stampa ---
                if (stweeks > 0)
                    indice = myUtil.calcMese(stweeks, i) - 1;

                ((TextView) findViewById(R.id.monthTW)).setText((stweeks > 0 ? mesir[indice] : "---"));

                if (stweeks >= 5) {

                    s = getString(R.string.epocagestazionale);
                    s += stweeks + " " + (getString(R.string.settimanecompleto)) + " + " + i + " " + getString(R.string.giornicompleto) + newLine;
                    // Remaining days are (countdown + tc - weeksleft * tw) / tc, which adds one
                    // day to the leftover after whole weeks. For example, 199.5 days left gives 28
                    // weeks and (3.5 + 1) truncated to 4 days.
                    s += getString(R.string.mancano) + ":" + newLine + String.valueOf(weeksleft) + " " + getString(R.string.settimanecompleto) + " + "
                            + String.valueOf(((countdown + tc) - weeksleft * tw) / tc) + " " + getString(R.string.giornicompleto);
                    // Appends nothing when calcolaPeso returns "" because the mother's data is
                    // missing or out of range.
                    s += calcolaPeso(stweeks, i);
                    ((TextView) findViewById(R.id.epocagest)).setText(s);

                    ((TextView) findViewById(R.id.lungfeto)).setText(String.format("%s%s %s cm", newLine, getString(R.string.lunghezzafeto), lunghezza[stweeks + 1 - 6]));
                    ((TextView) findViewById(R.id.peso)).setText(String.format("%s %s %s", getString(R.string.peso), peso[stweeks + 1 - 6], getString(R.string.grammi)));
                    ((TextView) findViewById(R.id.battiti)).setText(String.format("%s %s (bpm)", getString(R.string.battitocardiaco), battiti[stweeks + 1 - 6]));

                    findViewById(R.id.tableLayout2).setVisibility(View.VISIBLE);

                    // The belly image is chosen by current-week bands as noted on each branch;
                    // week 39 and later, up to 42, use panciagialla39.
                    if (days < 0 && days > 280)
                        s = "panciagialla39";

                    else if (stweeks + 1 < 16) // fino a 15
                        s = "panciagialla14";
                    else if (stweeks + 1 < 19) // da 16 a 18
                        s = "panciagialla16";
                    else if (stweeks + 1 < 22) // da 19 a 21
                        s = "panciagialla19";
                    else if (stweeks + 1 < 25) // 22 a 24
                        s = "panciagialla22";
                    else if (stweeks + 1 < 28) // 25 a 27
                        s = "panciagialla25";
                    else if (stweeks + 1 < 31) // 28 a 30
                        s = "panciagialla28";
                    else if (stweeks + 1 < 33) // 31 a 32
                        s = "panciagialla31";
                    else if (stweeks + 1 < 35) // 33 a 34
                        s = "panciagialla33";
                    else if (stweeks + 1 < 37) // 35 e 36
                        s = "panciagialla35";
                    else if (stweeks + 1 < 39) // 37 e 38
                        s = "panciagialla37";
                    else if (stweeks + 1 < 43) // da 39 a 42
                        s = "panciagialla39";
                    else
                        s = "panciagialla39";

                    ((ImageButton) findViewById(R.id.panciaAm)).setImageResource(getResources().getIdentifier(s, "drawable", getApplicationContext().getPackageName()));

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.nonraggiunte5settimane), Toast.LENGTH_LONG).show();
                }


            }

        }

        // false sends refreshActivity into its rollback path.
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the main menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        Intent intent;

        // Each entry is routed by item id; the gated ones show the verificalic toast while cl is
        // false.
        switch (item.getItemId()) {

            case R.id.inseriscidatiAG:

                if (!cl) {
                    MyUtil.showToast(getString(R.string.verificalic), context);
                } else {
                    intent = new Intent(getApplicationContext(), inseriscidati.class);
                    startActivity(intent);
                }
                break;

            case R.id.impostazioniAG:

                if (!cl) {
                    MyUtil.showToast(getString(R.string.verificalic), context);
                } else {
                    intent = new Intent(getApplicationContext(), impostazioni.class);
                    startActivity(intent);
                }
                break;

            case R.id.tpsofdayAG:
                if (!cl) {
                    MyUtil.showToast(getString(R.string.verificalic), context);
                } else {
                    // Forwards to the click handling of the space10 view rather than starting a
                    // screen directly.
                    findViewById(R.id.space10).performClick();
                }
                break;

            case R.id.enatoAG:

                if (!cl) {
                    MyUtil.showToast(getString(R.string.verificalic), context);
                } else {
                    // Forwards to the click handling of the enatoIW view.
                    findViewById(R.id.enatoIW).performClick();
                }
                break;

            case R.id.appgn:

                // Opens a developer page in the store through an ACTION_VIEW intent.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(intent);
                break;

            default:
                // Unknown items go to the default handling, whose result is returned.
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

}
