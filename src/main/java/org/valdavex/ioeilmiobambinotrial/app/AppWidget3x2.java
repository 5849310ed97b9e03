/*
 * Renders a home-screen widget that shows pregnancy progress computed from values kept in app
 * preferences. onUpdate passes each widget id to updateAppWidget. That method reads the period
 * start day, month and year plus the cycle and luteal lengths, derives ovulation and the due date,
 * and fills the text, progress bar and image before handing the views to the AppWidgetManager. The
 * context and the parsed values sit in static fields shared by every widget instance, so each call
 * overwrites them. The image name picked on one update is saved under "widg1img" and read back on
 * the next to choose the next image kind.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Date;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget3x2 extends AppWidgetProvider {

    /**
     * Holds the context of the most recent updateAppWidget call, whichever widget it was for.
     */
    static Context context;
    /**
     * Pattern passed to MyUtil.fromDatetoTime together with the day/month/year string built from
     * the preferences.
     */
    static String DATEFORMAT ="dd/MM/yyyy";
    static MyUtil myUtil = new MyUtil();
    static String nl = System.getProperty("line.separator");
    /**
     * String forms of the stored preferences, rewritten on every update; the int fields below hold
     * their parsed values.
     */
    static String day = "", month = "", year="", durciclo ="", durluteale ="", etamamma="";
    static int nday = 0, nmonth = 0, nyear = 0, ndurciclo = 0, ndurluteale = 0, netamamma = 0;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Every id gets its own RemoteViews, but all of them are built from the same shared
            // preferences.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * When the stored day is "-", only the invalid-data text is shown and no tap action is
     * attached. Otherwise tapping the image opens MainActivity.
     */
    public static void updateAppWidget(Context widgetcontext, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {

        // One week and one day, in milliseconds.
        long tw = MyUtil.TW;
        long tc = MyUtil.TC;
        Date today = new Date();
        String text = "", imfile="";

        context = widgetcontext;

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget3x2);

        if(MyUtil.loadPrefs("giorno", context).equals("-"))
        {
            text = context.getString(R.string.datinonvalidi);
        }
        else {
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imageButtonWidg, pendingIntent);
            day = MyUtil.loadPrefs("giorno", context);
            month = MyUtil.loadPrefs("mese", context);
            year = MyUtil.loadPrefs("anno", context);
            durciclo = MyUtil.loadPrefs("durciclo", context);
            durluteale = MyUtil.loadPrefs("durluteale", context);
            etamamma = MyUtil.loadPrefs("etamamma", context);
            // Integer.parseInt throws NumberFormatException on any non-numeric value, so once
            // "giorno" is set, all six keys must hold whole numbers.
            nday = Integer.parseInt(day);
            nmonth = Integer.parseInt(month);
            nyear = Integer.parseInt(year);
            ndurciclo = Integer.parseInt(durciclo);
            ndurluteale = Integer.parseInt(durluteale);
            netamamma = Integer.parseInt(etamamma);
            String mi = day + "/" + month + "/" + year;
            long cycle = ndurciclo;
            long luteal = ndurluteale;
            long mestr = MyUtil.fromDatetoTime(mi, DATEFORMAT);
            // Ovulation falls (cycle - luteal) tc units after the period start, and the due date
            // comes 266 tc units later. With cycle 28 and luteal 14, ovulation is mestr + 14 tc
            // and duedate is mestr + 280 tc.
            long ovulation = mestr + (cycle * tc) - (luteal * tc);
            long duedate = ovulation + (266L * tc);
            long countdown = duedate - today.getTime();    //ms rimanenti al termine gravidanza
            int tggapdd = (int) (countdown / tc); //giorni rimanenti al termine gravidanza

            // A due date already in the past shows the final image with an empty bar, and widg1img
            // is not written in this case.
            if(duedate < today.getTime()) {
                text = context.getString(R.string.termineraggiunto);
                views.setProgressBar(R.id.progressBar2, 280, 0, false);
                views.setImageViewResource(R.id.imageButtonWidg, R.drawable.pancia39);
            }
            else {
                // True when the previous update saved a name starting with "f" (a feto image). The
                // branch below then picks a pancia image, so fetus and belly pictures alternate on
                // successive updates.
                boolean imgtipo = (String.valueOf(MyUtil.loadPrefs("widg1img",context).charAt(0)).equals("f"));

                if (0 <= tggapdd && tggapdd < 280) {
                    // This works out to 280 - tggapdd, then one less. For example, tggapdd 100
                    // gives 179, so value is 25 and the text reads 25 weeks + 4 days.
                    int ggfetalage = (int) (280 - ((duedate - today.getTime()) / tc));
                    ggfetalage = ggfetalage - 1;
                    int value = (ggfetalage / 7); // value = Settimana.
                    int ntrimfetalage = (int)(countdown / tw); // settimane rimanenti

                    text = context.getString(R.string.seialla) + " " + value + context.getString(R.string.settimane)
                            + " + " + (ggfetalage % 7) + context.getString(R.string.giorni) + nl;

                    // Whatever is left of countdown after the whole tw units, counted in tc units
                    // plus one, so a remainder of zero still yields 1.
                    long ggcountdown = (tc + countdown - (ntrimfetalage * tw)) / tc;

                    text += (context.getString(R.string.mancano) + " " + ntrimfetalage
                            + context.getString(R.string.settimane) + " + " + ggcountdown + context.getString(R.string.giorni) + nl +
                            context.getString(R.string.ovvero) + " " + tggapdd + " " + context.getString(R.string.giorniintero));

                    // Progress is the remaining count out of 280, so the bar shrinks as the due
                    // date nears.
                    views.setProgressBar(R.id.progressBar2, 280, tggapdd, false);

                    // Beyond week 40, only pancia images are used.
                    if(value > 40)
                        imgtipo = true;

                    if(!imgtipo){
                        // Buckets of four weeks on value + 1. For example, value 25 gives 26,
                        // which fails < 26 and passes < 30, so the image is feto26.
                        if (value + 1 < 10)
                            imfile = "feto6";
                        else if (value + 1 < 14)
                            imfile = "feto10";
                        else if (value + 1 < 18)
                            imfile = "feto14";
                        else if (value + 1 < 22)
                            imfile = "feto18";
                        else if (value + 1 < 26)
                            imfile = "feto22";
                        else if (value + 1 < 30)
                            imfile = "feto26";
                        else if (value + 1 < 34)
                            imfile = "feto30";
                        else if (value + 1 < 40)
                            imfile = "feto34";
                        else
                            imfile = "feto40";
                    }
                    else{
                        // More than 147 remaining means value is 18 or less here, and all those
                        // weeks share pancia19. Otherwise the name is pancia plus value + 1 (value
                        // 30 gives pancia31), and 19 is used once value reaches 40.
                        if(tggapdd > 147 && tggapdd < 280)
                            imfile = "pancia19";
                        else{
                            value = (value < 40) ? value + 1: 19;
                            imfile = "pancia"+ String.valueOf(value);
                        }
                    }
                } else if (tggapdd >= 280) { //oltre 280 giorni al termine
                    text = context.getString(R.string.datinonvalidi);
                    imfile = "pancia16";
                    views.setProgressBar(R.id.progressBar2,280,0,false);
                } else if (tggapdd < 0) {
                    text = context.getString(R.string.termineraggiunto);
                    views.setProgressBar(R.id.progressBar2,280,0,false);
                    imfile = "pancia39";
                }

                // Saved so that the next update's imgtipo check can read its first letter.
                MyUtil.setPrefs("widg1img",imfile,context);
                // Resolves the drawable by name at runtime; getIdentifier returns 0 when no
                // drawable has that name.
                views.setImageViewResource(R.id.imageButtonWidg, context.getResources().getIdentifier(imfile, "drawable", context.getPackageName()));

            }
        }

        views.setTextViewText(R.id.appwidget_text, text);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
