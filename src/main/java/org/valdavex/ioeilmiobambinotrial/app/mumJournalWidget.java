/*
 * Home-screen widget that estimates the current pregnancy week from the saved last-period date,
 * cycle length and luteal length. It then shows a stage image and alternates between a week view
 * (mother text plus week label) and an exam view (exam text plus time left to the due date). The
 * last view shown is remembered in the widg2txt preference, so each update flips it. Tapping any
 * of the four views opens mumJournal with the computed week. Missing data, weeks outside 1 to 42,
 * or the demo limit show a fixed message instead.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import java.util.Date;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Implementation of App Widget functionality.
 */
public class mumJournalWidget extends AppWidgetProvider {

    MyUtil myUtil = new MyUtil();
    static String DATEFORMAT = "dd/MM/yyyy";

    /**
     * Working copies of the saved preferences; the constructor clears them and updateAppWidget
     * overwrites them on each call.
     */
    String day, month, year, durciclo, durluteale, etamamma;
    int nday, nmonth, nyear, ndurciclo, ndurluteale, netamamma;

    public mumJournalWidget() {
        day = month = year = durciclo = durluteale = etamamma = "";
        nday = 0;
        nmonth = 0;
        nyear = 0;
        ndurciclo = 0;
        ndurluteale = 0;
        netamamma = 0;

    }

    /**
     * Each widget id gets a fresh RemoteViews built by updateAppWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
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

    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                         int appWidgetId) {

        Resources resource = context.getResources();

        String PACKAGE_NAME = context.getPackageName();

        Date today = new Date();

        String esami = "";
        String mother = "";

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mum_journal_widget);
        String err_dati = "";
        // A giorno value of "-" marks that no date was entered, so the widget shows the
        // invalid-data text and a placeholder.
        if (MyUtil.loadPrefs("giorno",context).equals("-")) {
            err_dati = context.getString(R.string.datinonvalidi);
            views.setImageViewResource(R.id.imageView, R.mipmap.ic_launcher);
            views.setTextViewText(R.id.textView, err_dati);
            views.setTextViewText(R.id.textView2, "---");
        } else {

            day = MyUtil.loadPrefs("giorno",context);
            month= MyUtil.loadPrefs("mese",context);
            year= MyUtil.loadPrefs("anno",context);
            durciclo= MyUtil.loadPrefs("durciclo",context);
            durluteale= MyUtil.loadPrefs("durluteale",context);
            etamamma= MyUtil.loadPrefs("etamamma",context);

            // Once giorno is set, every other value is assumed to hold an integer; parseInt throws
            // on anything else.
            nday = Integer.parseInt(day);
            nmonth = Integer.parseInt(month);
            nyear = Integer.parseInt(year);
            ndurciclo = Integer.parseInt(durciclo);
            ndurluteale = Integer.parseInt(durluteale);
            netamamma = Integer.parseInt(etamamma);

            String mi = day + "/" + month + "/" + year; // preleva i dati

            long durCiclo = ndurciclo; //preleva la durata del ciclo
            long durLuteale = ndurluteale; //preleva la durata luteale
            long tm = myUtil.fromDatetoTime(mi,DATEFORMAT); // preleva la data delle ultime mestruazioni
            // Ovulation is placed (cycle - luteal) TC units after the period start, so 28 and 14
            // give 14 units; the due date is 38*7 = 266 units later, 280 units after the period
            // start.
            long tov = tm + durCiclo*MyUtil.TC-durLuteale*MyUtil.TC; //data stimata di ovulazione
            long tpa = tov + 38* 7* MyUtil.TC; //data del parto
            long tcrono = (tpa - today.getTime()); //diff data di oggi con data del parto
            // Completed weeks are 280 minus the TC units left, divided by 7 with truncation: 100
            // units left gives (280 - 100) / 7 = 25, shown as week 26. Past the due date tcrono is
            // negative and the count rises above 40.
            int settimane = (int) (280L - tcrono / MyUtil.TC) / 7; //quante settimane di gravidanza alla data di oggi
            int nsettimane = settimane + 1;
            String s_week = String.valueOf(nsettimane); //settimane di gravidanza in stringa

            // Whole TW units until the due date; the remainder is converted into TC units for the
            // countdown text.
            int rcrono = (int) (tcrono / MyUtil.TW); // settimane in crono

            Intent mumIntent = new Intent(context, mumJournal.class);
            // mumJournal reads this extra and subtracts one, so its index equals settimane. With
            // request code 0 and FLAG_UPDATE_CURRENT, all widget instances share one PendingIntent
            // whose extra is replaced by the latest update.
            mumIntent.putExtra(PACKAGE_NAME + ".url", s_week);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mumIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Widgets allow click handlers to only launch pending intents
            views.setOnClickPendingIntent(R.id.imageView, pendingIntent);
            views.setOnClickPendingIntent(R.id.textView, pendingIntent);
            views.setOnClickPendingIntent(R.id.textView2, pendingIntent);
            views.setOnClickPendingIntent(R.id.textView3, pendingIntent);

            // The demo build stops at 14 completed weeks and pushes the demo message before
            // returning.
            if (MyUtil.DEMO && settimane>=14) {
                views.setImageViewResource(R.id.imageView, R.mipmap.ic_launcher);
                views.setTextViewText(R.id.textView, "---");
                views.setTextViewText(R.id.textView2, context.getString(R.string.thisisdemo));
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
                return;
            }

            if (settimane< 1 || settimane>42) { // se minore di 1 settimana oppure maggiore di 42 tocca reinserire nuovamente i dati
                err_dati = context.getString(R.string.datinonvalidi);
                views.setImageViewResource(R.id.imageView, R.mipmap.ic_launcher);
                views.setTextViewText(R.id.textView, err_dati);
                views.setTextViewText(R.id.textView2, "---");
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
                return;
            }


            int stage = 0;
            // Bands use settimane + 1, so 20 completed weeks gives 21 and stage 3.
            if (settimane+1 < 10) {
                stage=0;
            } else   if (settimane+1 < 14) {
                stage=1;
            } else   if (settimane+1 < 18) {
                stage=2;
            } else   if (settimane+1 < 22) {
                stage=3;
            } else   if (settimane+1 < 26) {
                stage=4;
            } else   if (settimane+1 < 30) {
                stage=5;
            } else   if (settimane+1 < 34) {
                stage=6;
            } else   if (settimane+1 < 40) {
                stage=7;
            } else   if (settimane+1 < 44) {
                stage=8;
            }

            String s;

            int rid = resource.getIdentifier("fase"+String.valueOf(stage),"drawable",context.getPackageName());
            views.setImageViewResource(R.id.imageView, rid);

            // alterna il testo del widget tra settimana e esami
            String t = MyUtil.loadPrefs("widg2txt",context);
            if (!t.startsWith(resource.getString(R.string.settimanacompleto))) {
                // Indexed by completed weeks; beyond the array the mother text stays empty.
                if (settimane + 1 < resource.getStringArray(R.array.mother).length) {
                    mother = resource.getStringArray(R.array.mother)[settimane];
                }
                views.setTextViewText(R.id.textView, mother);
                s=resource.getString(R.string.settimanacompleto) + s_week;
                views.setTextViewText(R.id.textView2, s);
            } else {
                esami = "";
                String[] esam = resource.getStringArray(R.array.esami);
                // settimane + 1 <= 13 is the same as settimane < 13, so these ranges match
                // mumJournal's: 20 completed weeks gives esam[2].
                if (settimane + 1 <= 13) {
                    esami=esam[0];
                } else if (settimane + 1 <= 18) {
                    esami=esam[1];
                } else if (settimane + 1 <= 23) {
                    esami=esam[2];
                } else if (settimane + 1 <= 27) {
                    esami=esam[3];
                } else if (settimane + 1 <= 32) {
                    esami=esam[4];
                } else if (settimane + 1 <= 37) {
                    esami=esam[5];
                } else if (settimane + 1 <= 39) {
                    esami=esam[6];
                }  else if (settimane + 1 <= 44) {
                    esami=esam[7];
                }

                    views.setTextViewText(R.id.textView, esami);
                    // The countdown reads rcrono whole TW units plus the leftover divided by TC,
                    // so 2 TW and 3 TC left reads 2 and 3.
                    s = resource.getString(R.string.mancano) + " " + String.valueOf(rcrono) +
                            " " + resource.getString(R.string.settimane) + " + " +
                            String.valueOf((tcrono - rcrono * MyUtil.TW) / MyUtil.TC) + " " +
                            resource.getString(R.string.giorni);
                    views.setTextViewText(R.id.textView2, s);
            }
            // Stores the first label-length characters of the second line. After the week view
            // this equals the label, so the next update shows exams. After the exam view it starts
            // with the mancano text, so the next update shows the week.
            MyUtil.setPrefs("widg2txt",s.substring(0,resource.getString(R.string.settimanacompleto).length()),context);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
