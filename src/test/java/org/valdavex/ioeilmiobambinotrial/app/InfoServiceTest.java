/*
 * Runs infoService by hand and reads the notification with id 1 that it leaves, using settings
 * written through MyUtil and news served by AppServerRule. AsyncTask work is routed to a paused
 * executor, so run() can drain it with runAll and then idle the main looper before reading the
 * notification. Other tests check that settings toggles stop notifications, and that MainActivity
 * start and the boot broadcast set the repeating alarm for the service.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoServiceTest {
    @Rule
    public AppServerRule server = new AppServerRule();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);
    private final PausedExecutorService bg = new PausedExecutorService();
    /**
     * t is today at the start of the day, because formatting the current time as a date and
     * parsing it back drops the time of day.
     */
    private final long day = MyUtil.TC, t = MyUtil.fromDatetoTime(MyUtil.fromTimetoDate(System.currentTimeMillis()), "yyyy-MM-dd");

    @Before
    public void setUp() {
        // This must happen before any AsyncTask starts, so that tasks queue on bg instead of
        // running at once.
        ShadowPausedAsyncTask.overrideExecutor(bg);
    }

    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void set(String... kv) {
        for (int i = 0; i < kv.length; i += 2)
            MyUtil.setPrefs(kv[i], kv[i + 1], ctx);
    }

    /**
     * Six appointment times pair line by line with the six messages. After the first run msg has
     * lost "old", the entry set five day units before t. The text expected from that run counts
     * two appointments today, two coming and one recent.
     */
    private void agenda() {
        long h = MyUtil.TO;
        set("dataora", (t - 5 * day) + "\n" + (t + h) + "\n" + (t + 2 * h) + "\n" + (t + day + h) + "\n" + (t + 2 * day) + "\n" + (t - day),
                "msg", "old\na\nb\nc\nd\ne");
    }

    /**
     * Creates, starts and destroys the service, drains the background and main queues, then reads
     * notification 1. cancelAll clears it so the next run starts with no notification. The result
     * is "title|text", or null if there was no notification.
     */
    private String run() {
        Robolectric.buildService(infoService.class).create().startCommand(0, 1).destroy();
        bg.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(1);
        nm.cancelAll();
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    // jobs 6 and 4: agenda and daily tip notifications, news fetched every third run, shown once at next start
    @Test
    public void serviceNotifiesAgendaTipsAndNews() throws Exception {
        // The last period is set 80 day units back and split from dd/MM/yyyy into day, month and
        // year settings.
        String[] d = MyUtil.fromTimetoDate(System.currentTimeMillis() - 80 * day, "dd/MM/yyyy").split("/");
        set("giorno", d[0], "mese", d[1], "anno", d[2], "durciclo", "28", "durluteale", "14", "etamamma", "28", "notifyAct", "1");
        agenda();
        assertEquals("Promemoria dell'agenda|Oggi hai 2 impegni. Hai 2 impegni nei prossimi giorni. Hai avuto un impegno da poco. ", run());
        assertEquals("a\nb\nc\nd\ne", MyUtil.loadPrefs("msg", ctx));
        // The second run posts nothing.
        assertNull(run());
        String news = "Benvenuta Sofia\nAuguri";
        // News is served only from here on, so the third run shows it as "Nuove nascite" and
        // stores it as the wds message.
        server.setNews(news);
        assertEquals("Nuove nascite|" + news, run());
        assertEquals(news, MyUtil.getWdsMsg(ctx));
        // The next app start shows the stored news in a dialog. A second start adds exactly one
        // dialog, the rating prompt, so the news is not shown again.
        start();
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(news, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.testoTW)).getText().toString());
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(ctx.getString(R.string.vuoivotare), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // job 7: toggles switched off in impostazioni and saved on back stop agenda and news notifications
    @Test
    public void settingsTogglesStopNotifications() throws Exception {
        MainActivity m = start();
        shadowOf(m).clickMenuItem(R.id.impostazioniAG);
        impostazioni s = Robolectric.buildActivity(impostazioni.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // All three toggles start on. Agenda and news are switched off and tips stay on.
        ToggleButton ag = s.findViewById(R.id.notAgendaTB), tips = s.findViewById(R.id.notTipsTB), wds = s.findViewById(R.id.notENatoTB);
        assertTrue(ag.isChecked() && tips.isChecked() && wds.isChecked());
        ag.performClick();
        wds.performClick();
        // Back saves the settings, shows the confirmation toast and closes the screen.
        s.onBackPressed();
        assertEquals("Impostazioni memorizzate", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        agenda();
        set("date_totd", MyUtil.fromTimetoDate(t - day));
        server.setNews("Benvenuto Luca");
        // With date_totd set to yesterday, the first run shows the tip from index 1 of the array
        // even though the agenda is due and the server has news.
        assertEquals("Consiglio del giorno|" + ctx.getResources().getStringArray(R.array.tipsoftheday_arr)[1], run());
        // Two more runs post nothing, and the wds message stays "-", so the news was not stored.
        assertNull(run());
        assertNull(run());
        assertEquals("-", MyUtil.getWdsMsg(ctx));
    }

    // job 6: MainActivity.onCreate and notifyReceiver at boot set the hourly alarm for infoService
    @Test
    public void startAndBootSetAlarm() {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        start();
        alarm(shadowOf(am).getNextScheduledAlarm(), 60);
        set("verifyNot", "x");
        // verifyNot was set to a non-empty value, and after the boot broadcast it is "", cleared
        // by the boot handling.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        alarm(shadowOf(am).getNextScheduledAlarm(), 15);
        assertEquals("", MyUtil.loadPrefs("verifyNot", ctx));
    }

    /**
     * Checks the alarm: RTC_WAKEUP, a repeat interval of MyUtil.TO, aimed at infoService, first
     * firing about s seconds from now within 10 seconds. App start gives 60 and boot gives 15.
     */
    private void alarm(ScheduledAlarm a, int s) {
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(MyUtil.TO, a.interval);
        assertEquals(infoService.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(System.currentTimeMillis() + s * 1000, a.triggerAtTime, 10000);
    }
}
