package org.valdavex.ioeilmiobambinotrial.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * All work runs from onStartCommand; since super.onStartCommand is never called, onHandleIntent
 * receives no intents and the IntentService worker thread is not used for refresh.
 */
public class infoService extends IntentService {

    private static final String LOG = "WDSMSG_serviceback";
    private final IBinder mBinder = new LocalBinder();
    private static final int CNT_WDS_VALUE =3; // ogni quante esecuzioni viene controllato il messaggio wds
    /**
     * dataora and msg are parallel lists filled by loadDati: entry k of dataora is a timestamp in
     * milliseconds and entry k of msg is its text.
     */
    private static ArrayList<String> dataora = new ArrayList<String>();
    private static ArrayList<String> msg = new ArrayList<String>();
    public static ArrayList<String> items = new ArrayList<String>();
    MyUtil myUtil = new MyUtil();
    /**
     * Decides whether the next showNotification plays the default sound; refresh resets it to
     * false, and only the agenda and wds paths set it to true.
     */
    private boolean ringtone;

    public infoService() {
        super("infoService Start");
    }

    /**
     * Every notification uses id 1, so a new one replaces whatever this service showed before.
     * Always returns true.
     */
    private boolean showNotification(String msgAvviso, String msgTitolo, String msgTesto, Class cl) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(msgTitolo)
                .setAutoCancel(true)
                .setTicker(msgAvviso)
                .setContentText(msgTesto)
                .setSmallIcon(R.mipmap.ic_launcher);
        if (ringtone) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        Intent notificationIntent = new Intent(this, cl);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, builder.build());
        return true;
    }

    /**
     * Does nothing until the "giorno" preference holds a date. Otherwise one run does either the
     * wds check or the tips check, then the agenda check.
     */
    private void refresh() {
        String avviso = getString(R.string.infoAvviso);
        String titolo = getString(R.string.infoTitolo);
        String smsg = "";
        String sdataora = "";
        Date today = new Date();
        long ntoday = 0; // data odierna in tipo long
        int scaduti, oggi;

        if (MyUtil.loadPrefs("giorno", this).equals("-")) { // verifica che la data sia stata immessa
            return; // data non immessa
        }
        ringtone = false;
        int wds_cnt = 0;
        // wds_cnt is a countdown kept in preferences: a stored 3 gives 2, then 1, then 0, and at 0
        // the wds page is fetched and the count goes back to 3. An empty or "-" value starts it at
        // 2.
        String ss = MyUtil.loadPrefs("wds_cnt",this).trim();
        if (ss.equals("") | ss.equals("-")) {
            wds_cnt=2;
            MyUtil.setPrefs("wds_cnt", String.valueOf(wds_cnt), this);
        } else {
            wds_cnt = Integer.valueOf(ss) - 1;
            if (wds_cnt >= 1) {
                MyUtil.setPrefs("wds_cnt", String.valueOf(wds_cnt), this);
            }
        }

        Log.i(LOG, "cnt "+wds_cnt);

        // The count is reset even when the fetch is skipped because notifyWds is off or there is
        // no connection, so the next attempt waits a full cycle.
        if (wds_cnt < 1) {
            wds_cnt=CNT_WDS_VALUE;
            MyUtil.setPrefs("wds_cnt", String.valueOf(wds_cnt), this);
            if (MyUtil.loadPrefs("notifyWds", this).equals("1")) {
                if (myUtil.checkInternetConnection(this)) {
                    BackTask bt = new BackTask();
                    bt.execute("");
                }
            }
        } else {
            if (MyUtil.loadPrefs("notifyTips", this).equals("1")) { // verifica se si richiede notifica Tips
                ss = MyUtil.loadPrefs("date_totd", this);
                String msgTips = myUtil.loadtipsoftheday(this);
                if (!ss.equals(MyUtil.loadPrefs("date_totd", this))) { // verifica se è già stata chiesta la notifica oppure no
                    if (!myUtil.istrialend(this)) {
                        showNotification(msgTips.substring(0,60) + " ...",
                                getString(R.string.tipsoftheday), msgTips, totdActivity.class);
                    } else {
                        showNotification(getString(R.string.app_name),
                                getString(R.string.tryenddoyoudownload), getString(R.string.tryenddoyoudownload), MainActivity.class);
                    }
                }
            }
        }

        // loadDati runs only when notifyAct is "1" and also reloads dataora and msg; both -1 and 0
        // skip the agenda check.
        if (MyUtil.loadPrefs("notifyAct", this).equals("1") && this.loadDati() > 0) { // verifica se si richiede notifica agenda
            ss = MyUtil.fromTimetoDate(today.getTime(), 0); // trasformo oggi nella data senza l'orario
            ntoday = MyUtil.fromDatetoTime(ss, 2); // preleva la data odierna senza l'orario

            // oggi counts today's appointments, prossimi later ones, recenti recent past ones
            // within AGENDA_TO_NOTIFY_MIN and scaduti older ones; pos is the position in msg.
            // Entries at or past ntoday + AGENDA_TO_NOTIFY_MAX are kept but not counted.
            int prossimi = scaduti = oggi = 0;
            int recenti = 0;
            int pos = 0;
            String msgnotif = "";

            for (String s : dataora) {
                if (s.trim().equals("")) {
                    continue;
                }
                long dt = Long.valueOf(s);
                if (dt < (ntoday + MyUtil.AGENDA_TO_NOTIFY_MAX)) { // appuntamenti entro il limite di notifica
                    if (dt >= ntoday && dt < (ntoday + MyUtil.TC)) { // è appuntamento odierno
                        oggi++;
                    } else if (dt >= ntoday) {
                        prossimi++; // c'è un appuntamento nei prossimi giorni
                    } else if (dt < (ntoday - MyUtil.AGENDA_TO_NOTIFY_MIN)) {
                        scaduti++; // appuntamento scaduto
                        pos++;
                        // Expired entries are not appended, so the rewrite of "dataora" and "msg"
                        // below drops them.
                        continue;
                    } else {
                        recenti++; // c'è un appuntamento passato da poco
                    }
                }

                // The same separator goes into both strings, so splitting them on "\n" again
                // yields matching pairs.
                if (!sdataora.equals("")) { // separatore tra gli appuntamenti
                    sdataora += "\n";
                    smsg += "\n";
                }
                sdataora += s;
                smsg += msg.get(pos);
                pos++;
            }
            // scaduti counts too, so a list holding only expired entries is still rewritten and
            // pruned even though no text is added for it.
            if (prossimi != 0 || recenti != 0 || oggi != 0 || scaduti != 0) { // trovato almeno un appuntamento
                if (oggi == 1) {
                    msgnotif += getString(R.string.infoImpegnoIOs); // msg appuntamento singolo
                } else if (oggi > 1) {
                    msgnotif += getString(R.string.infoImpegnoIOp); // msg appuntamento impegni
                    // "%x" is replaced right after each plural string is appended, while it is the
                    // only placeholder left in msgnotif.
                    msgnotif = msgnotif.replace("%x", String.valueOf(oggi));
                }
                if (prossimi == 1) {
                    msgnotif += getString(R.string.infoImpegnoIAs); // msg appuntamento singolo
                } else if (prossimi > 1) {
                    msgnotif += getString(R.string.infoImpegnoIAp); // msg appuntamento impegni
                    msgnotif = msgnotif.replace("%x", String.valueOf(prossimi));
                }
                if (recenti == 1) {
                    msgnotif += getString(R.string.infoImpegnoISs); // msg appuntamento singolo
                } else if (recenti > 1) {
                    msgnotif += getString(R.string.infoImpegnoISp); // msg appuntamento impegni
                    msgnotif = msgnotif.replace("%x", String.valueOf(recenti));
                }
                // verifyNot holds the last text notified, and the same text is not shown again
                // until notifyReceiver clears it. An empty text is stored too, without a
                // notification.
                if (!MyUtil.loadPrefs("verifyNot", this).equals(msgnotif)) { // verifica se la notifica è già stata vista
                    if (!msgnotif.equals("")) {
                        ringtone = true;
                        showNotification(avviso, titolo, msgnotif, agendaActivity.class);
                    }
                    MyUtil.setPrefs("verifyNot", msgnotif, this);
                }
                MyUtil.setPrefs("dataora", sdataora, this);
                MyUtil.setPrefs("msg", smsg, this);
            }
        }
    }

    // preleva gli appuntamenti dalla memoria MyUtil
    private int loadDati() {
        // Returns the number of appointments, or -1 when either preference is unset or the two
        // lists differ in size. dataora is replaced even when msg turns out to be unset.
        String dos = MyUtil.loadPrefs("dataora", this); // preleva dalla mem
        if (dos.equals("-")) {
            return -1;
        }
        dataora = myUtil.split(dos, "\n");
        String ms = MyUtil.loadPrefs("msg", this);
        if (ms.equals("-")) {
            return -1;
        }
        msg = myUtil.split(ms, "\n");
        if (dataora.size() != msg.size()) {
            return -1; // non sono uguali
        }
        return dataora.size(); // hanno stessa dimensione
    }

    // richiesto da IntentService
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    // chiamato all'avvio del servizio
    @Override
    public void onCreate() {
        super.onCreate();
        // notifyAct is turned on when "dataora" is unset, not when notifyAct itself is.
        String avviso = getString(R.string.app_name);
        Log.i(avviso, "servizio di notifica avviato");

        if (MyUtil.loadPrefs("dataora", this).equals("-")) {
            MyUtil.setPrefs("notifyAct", "1", this);
        }
        if (MyUtil.loadPrefs("notifyTips", this).equals("-")) {
            MyUtil.setPrefs("notifyTips", "1", this);
        }
        if (MyUtil.loadPrefs("notifyWds", this).equals("-")) {
            MyUtil.setPrefs("notifyWds", "1", this);
        }
    }

    // chiamato ad ogni avvio del servizio
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        refresh();
        return START_STICKY;
    }

    // chiamato alla fine del servizio
    @Override
    public void onDestroy() {
        Log.i("LocalService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("LocalService", "onBind");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("io e il mio bambino", "binder");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds go to onRebind.
        return true;
    }

    /**
     * Binder locale che restituisce l'istanza del servizio.
     */
    private class LocalBinder extends Binder {
        /**
         * Hands the running instance to clients bound in the same process.
         */
        infoService getService() {
            return infoService.this;
        }
    }

    // async task per trasmettere una getcommand in http
    private class BackTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a background thread and calls showNotification and sets ringtone from there.
         */
        @Override
        protected Void doInBackground(String... params) {
            String page = "", http_data = "", s = "";
            ArrayList<String> linepage = null;
            Context context = infoService.this;

            String urlpage = "http://www.appinfo.example/public/wds.php";
            if (Locale.getDefault().getLanguage().equals("it")) {
                urlpage  = "http://www.appinfo.example/public/wdsit.php";
            }
            try {
                page = myUtil.allreadwebpage(urlpage, "\n"); // legge la pagina web
                linepage = myUtil.split(page, "\n"); // split della stringa in una serie di righe

                // The whole page is cached in "wdshttpdata" before its format is checked, so an
                // unchanged page, valid or not, is never parsed twice.
                http_data = MyUtil.loadPrefs("wdshttpdata", context);
                if (!page.equals(http_data) ) {
                    MyUtil.setPrefs("wdshttpdata", page, context);

                    if (linepage.size() >= 4 && linepage.get(0).equals("0") && linepage.get(1).equals("<wds>")
                            && linepage.get(3).equals("</wds>")) {

                        s = linepage.get(2).replace("|", "\n").trim();
                        if (s.length() > 0 && !s.equals("")) {
                            // A message equal to the last stored one raises no notification.
                            if (!myUtil.getWdsMsg(context).equals(s)) {
                                myUtil.setWdsMsg(s, context);
                                ringtone = true;
                                showNotification(getString(R.string.msgavviso),
                                        getString(R.string.msgavviso), s, MainActivity.class);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("Info service error:", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
