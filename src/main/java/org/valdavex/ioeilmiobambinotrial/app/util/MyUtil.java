/*
 * Static helpers shared by the screens. Most state lives in the default SharedPreferences as
 * strings, with "-" meaning absent. Dates move between ms and text through SimpleDateFormat in the
 * default time zone, and a failed parse gives 0. Other helpers handle the trial period, pregnancy
 * month arithmetic, network calls that block until done, and downsampling of bitmaps.
 */
package org.valdavex.ioeilmiobambinotrial.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.valdavex.ioeilmiobambinotrial.app.R;

/**
 * Funzioni comuni dell'app: preferenze, date, liste, avvisi, prova, rete e immagini.
 */
public class MyUtil {

    // un giorno, una settimana, un'ora in ms
    public static final long TC = 86400000L;
    /**
     * TC is a long, so these products stay in long arithmetic.
     */
    public static final long TW = 7 * TC;
    public static final long TO = 3600000L;
    // una nota dell'agenda e' vicina fino a 3 giorni prima e dopo
    public static final long AGENDA_TO_NOTIFY_MAX = 3 * TC;
    /**
     * This is the same value as MAX; AgendaTest builds an expired note as 1 + MIN/TC = 4 days old.
     */
    public static final long AGENDA_TO_NOTIFY_MIN = 3 * TC;
    // numero massimo di note in agenda
    public static final int MAXDATI = 50;
    // versione di prova
    public static final boolean DEMO = true;
    // giorni di prova dal primo avvio
    public static final int TRIALDAYS = 15;

    // sito dell'app (lo stesso di infoService)
    private static final String URLSITE = "http://www.appinfo.example/public/";
    /**
     * Package id of the full version: isPackageInstalled looks it up, and demoAlertShow opens its
     * store page.
     */
    private static final String FULLPACKAGE = "org.valdavex.ioeilmiobambino.app";

    // settimana (1..) con cui finisce ogni mese di gravidanza
    private static final int[] FINEMESE = {4, 8, 13, 17, 22, 27, 31, 35, 40};

    // preferenze: "-" se il valore non c'e'
    public static String loadPrefs(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored "-" cannot be told apart from a missing key.
        return sp.getString(key, "-");
    }

    public static void setPrefs(String key, String value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit returns only after the write has finished.
        sp.edit().putString(key, value).commit();
    }

    // date: da ms a testo e da testo a ms (0 se il testo non e' una data)
    public static String fromTimetoDate(long time) {
        return fromTimetoDate(time, "yyyy-MM-dd");
    }

    public static String fromTimetoDate(long time, int type) {
        // Formats as yyyy-MM-dd; type does not change the result.
        return fromTimetoDate(time);
    }

    public static String fromTimetoDate(long time, String pattern) {
        // A new formatter is built on each call; Locale.ITALY sets month and day names, while the
        // time zone is the device default.
        return new SimpleDateFormat(pattern, Locale.ITALY).format(new Date(time));
    }

    public static long fromDatetoTime(String date) {
        return fromDatetoTime(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static long fromDatetoTime(String date, int type) {
        // Parses with yyyy-MM-dd whatever type is. parse stops at the end of the pattern, so text
        // after the date such as " 00:00:00" is ignored, which agendaActivity relies on.
        return fromDatetoTime(date, "yyyy-MM-dd");
    }

    public static long fromDatetoTime(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ITALY).parse(date).getTime();
        } catch (ParseException e) {
            // 0 doubles as the failure value that callers test for.
            return 0;
        }
    }

    // liste separate da sep, senza le parti vuote
    public static ArrayList<String> split(String s, String sep) {
        // With a newline as sep, the text a, newline, newline, b, newline gives [a, b]: the empty
        // part between the two newlines is skipped and nothing follows the last one. An empty s
        // gives an empty list, and sep must not be empty, since start would then never advance.
        ArrayList<String> list = new ArrayList<String>();
        int start = 0, end;
        while ((end = s.indexOf(sep, start)) >= 0) {
            if (end > start)
                list.add(s.substring(start, end));
            start = end + sep.length();
        }
        if (start < s.length())
            list.add(s.substring(start));
        return list;
    }

    public static String join(ArrayList<String> list, String sep) {
        // The joined text splits back into the same list only if no element is empty or contains
        // sep.
        return String.join(sep, list);
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
    }

    // avviso della versione di prova: "si" apre la pagina della versione completa
    public static void demoAlertShow(String msg, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FULLPACKAGE));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    // la prova inizia al primo avvio e dura TRIALDAYS giorni
    public static boolean istrialend(Context context) {
        // The first call ever records now and reports the trial as running. Later calls end it
        // when more than 15 × 86,400,000 = 1,296,000,000 ms have passed, or when the clock reads
        // earlier than the stored start.
        long now = new Date().getTime();
        String start = loadPrefs("trialstart", context);
        if (start.equals("-")) {
            setPrefs("trialstart", String.valueOf(now), context);
            return false;
        }
        long elapsed = now - Long.parseLong(start);
        return elapsed < 0 || elapsed > TRIALDAYS * TC;
    }

    // e' installata la versione completa?
    public static boolean isPackageInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // gives false.
            context.getPackageManager().getPackageInfo(FULLPACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // mese di gravidanza (1..9) per settimane e giorni compiuti
    public static int calcMese(int settimane, int giorni) {
        // Moves past each month whose last week is already exceeded, capped at 9. For example, 14
        // weeks 0 days is 98 days, which is past 28, 56 and 91 but not 119, so month 4; exactly 13
        // weeks, 91 days, is still month 3.
        int mese = 1;
        while (mese < 9 && settimane * 7 + giorni > FINEMESE[mese - 1] * 7)
            mese++;
        return mese;
    }

    // settimana con cui finisce il mese (1..9)
    public static int calcSett(int mese) {
        // A mese outside 1..9 throws ArrayIndexOutOfBoundsException.
        return FINEMESE[mese - 1];
    }

    // pesi rilevati per settimana (indice settimana-1, 0 se manca), separati da ";"
    public static ArrayList<Double> getListapesi(Context context) {
        ArrayList<Double> pesi = new ArrayList<Double>();
        // Always returns 42 values. Empty or non-numeric entries, and indexes past the stored
        // list, become 0 because both exceptions are RuntimeExceptions: "60;;61.5" gives 60, 0,
        // 61.5 and then zeros. An absent key reads as "-" and gives all zeros.
        String[] rilievi = loadPrefs("listapesi", context).split(";");
        for (int i = 0; i < 42; i++) {
            double p = 0;
            try {
                p = Double.parseDouble(rilievi[i]);
            } catch (RuntimeException e) {
            }
            pesi.add(p);
        }
        return pesi;
    }

    // consiglio del giorno: al cambio del giorno passa al successivo
    public static String loadtipsoftheday(Context context) {
        String[] tips = context.getResources().getStringArray(R.array.tipsoftheday_arr);
        String today = fromTimetoDate(new Date().getTime());
        int n = 0;
        try {
            n = Integer.parseInt(loadPrefs("index_totd", context));
        } catch (NumberFormatException e) {
        }
        String last = loadPrefs("date_totd", context);
        // On a new day the index moves by exactly one, however many days have passed: a stored 3
        // becomes 4, and the last tip wraps to 0. On the very first call last is "-", so the index
        // is saved unchanged, 0 when none is stored.
        if (!today.equals(last)) {
            if (!last.equals("-"))
                n = (n + 1) % tips.length;
            setPrefs("index_totd", String.valueOf(n), context);
            setPrefs("date_totd", today, context);
        }
        // The modulo keeps a stored index in range if the array has become shorter.
        return tips[n % tips.length];
    }

    // messaggio delle nascite
    public static void setWdsMsg(String msg, Context context) {
        setPrefs("wdsmsg", msg, context);
    }

    public static String getWdsMsg(Context context) {
        return loadPrefs("wdsmsg", context);
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return ni != null && ni.isConnected();
    }

    // legge la pagina web e ne unisce le righe con sep
    public static String allreadwebpage(String url, String sep) throws Exception {
        // Runs on the calling thread and throws on any connection or read failure. readLine drops
        // line ends, so sep takes their place, and the connection is closed in the finally block
        // either way.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        ArrayList<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null)
                lines.add(line);
        } finally {
            conn.disconnect();
        }
        return join(lines, sep);
    }

    // invia una segnalazione al sito: la risposta inizia con "y" se ricevuta, "" se fallisce
    public static String sendEmail(final String subject, final String text, Context context) {
        // The one-element array lets the worker thread hand back its result. The caller blocks in
        // join until the POST ends, bounded by the 15-second connect and read timeouts.
        final String[] reply = {""};
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    String body = "subject=" + URLEncoder.encode(subject, "UTF-8")
                            + "&text=" + URLEncoder.encode(text, "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(URLSITE + "report.php").openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        // Both fields are URL-encoded and sent as a form body; only the first
                        // reply line is kept.
                        out.write(body.getBytes("UTF-8"));
                    }
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        String line = in.readLine();
                        reply[0] = line == null ? "" : line;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    reply[0] = "";
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupted wait returns "" without waiting for the thread to finish.
            return "";
        }
        return reply[0];
    }

    public static boolean isExternalStorageWritable() {
        // True only when external storage is mounted read-write.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // immagine ridotta a circa reqWidth x reqHeight
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the factor while the image, halved once more, still covers both requested
            // sizes. For example, 4000×3000 with 1000×1000 stops at 2, since 3000 / 4 = 750 is
            // below 1000, giving about 2000×1500. Sizes that are not positive keep the full image.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight)
                inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
