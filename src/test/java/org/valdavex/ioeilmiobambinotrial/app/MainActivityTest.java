/*
 * Checks MainActivity's pregnancy overview and what hangs off it. Covered are the default first
 * start, editing personal data in inseriscidati, the zodiac dialog, the stored news, the tip of
 * the day, the enlarged scan, the end of the trial, store links, the rating prompt, the up arrow
 * and out-of-range dates. Helpers start the activity and idle the looper, read text and image
 * resource ids from views, and write a last period some days back into preferences through MyUtil.
 * Follow-up activities are built from the intents MainActivity starts, and results are delivered
 * by hand with receiveResult.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Idling after setup lets dialogs and toasts posted during start-up appear before the caller
     * checks them.
     */
    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns the resource id the drawable was made from, so images can be compared by id.
     */
    private static int img(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * The date text in dd/MM/yyyy is cut at fixed positions into day (0-2), month (3-5) and year
     * (6 to the end). Cycle 28, luteal 14 and age 28 go with it, and a negative daysAgo puts the
     * period in the future.
     */
    private void period(int daysAgo) {
        String d = MyUtil.fromTimetoDate(System.currentTimeMillis() - daysAgo * MyUtil.TC, "dd/MM/yyyy");
        String[] k = {"giorno", "mese", "anno", "durciclo", "durluteale", "etamamma"};
        String[] v = {d.substring(0, 2), d.substring(3, 5), d.substring(6), "28", "14", "28"};
        for (int i = 0; i < k.length; i++)
            MyUtil.setPrefs(k[i], v[i], app);
    }

    // job 1: a first start computes the overview from the default data (last period 80 days ago)
    @Test
    public void firstStartShowsOverviewOfDefaultData() {
        MainActivity a = start();
        String lastPeriod = MyUtil.fromTimetoDate(System.currentTimeMillis() - 80 * MyUtil.TC, "dd/MM/yyyy");
        assertEquals("Ultimo ciclo: " + lastPeriod, text(a, R.id.ultciclo));
        // 80 days is 11 weeks and 3 days (77 + 3), so the current week reads "12".
        assertEquals("12", a.sweeks);
        assertTrue(text(a, R.id.epocagest).startsWith("Epoca gestazionale:\n11 settimane + 3 giorni"));
        assertEquals("Sei nel terzo mese", text(a, R.id.monthTW));
    }

    // job 2: last-period line -> inseriscidati (bad fields refused, date picker, save) -> overview recomputed
    @Test
    public void personalDataChangeOverview() {
        MainActivity a = start();
        String sign = a.segno;
        a.findViewById(R.id.ultciclo).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        inseriscidati d = Robolectric.buildActivity(inseriscidati.class, i).setup().get();
        TextView ciclo = d.findViewById(R.id.cicloET);
        // The save button is the last child of the cycle field's parent and is found by position,
        // not by id.
        ViewGroup root = (ViewGroup) ciclo.getParent();
        View save = root.getChildAt(root.getChildCount() - 1);
        // An empty value and "3x" are both refused with a toast. The screen stays open and
        // durciclo keeps "28".
        for (String bad : new String[]{"", "3x"}) {
            ciclo.setText(bad);
            save.performClick();
            assertEquals(d.getString(R.string.datinonvalidi), ShadowToast.getTextOfLatestToast());
            assertFalse(d.isFinishing());
        }
        assertEquals("28", MyUtil.loadPrefs("durciclo", app));
        ciclo.setText("35");
        ((TextView) d.findViewById(R.id.lutealeET)).setText("14");
        ((TextView) d.findViewById(R.id.etaET)).setText("46");
        // The new last period is 150 days back.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -150);
        d.findViewById(R.id.dataET).performClick();
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        p.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
        String l = MyUtil.fromTimetoDate(c.getTimeInMillis(), "dd/MM/yyyy");
        // The month is stored as the two-digit text cut from dd/MM/yyyy.
        assertEquals(l.substring(3, 5), MyUtil.loadPrefs("mese", app));
        // Delivering the result by hand makes MainActivity recompute from the saved settings.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        idle();
        // The expected due date is the last period plus 35 - 14 + 266 = 287 MyUtil.TC units, using
        // the cycle of 35 and the luteal phase of 14 entered above. The week then reads "21" and
        // the sign changes.
        long due = MyUtil.fromDatetoTime(l, "dd/MM/yyyy") + (35 - 14 + 266) * MyUtil.TC;
        assertEquals("Nascita prevista: " + MyUtil.fromTimetoDate(due, "dd/MM/yyyy"), text(a, R.id.nascita));
        assertEquals("21", a.sweeks);
        assertNotEquals(sign, a.segno);
        assertEquals(View.GONE, a.findViewById(R.id.previsione).getVisibility());
    }

    // job 3: tap the sign -> dialog with its image, numbers, colour, stones and description
    @Test
    public void zodiacDialog() {
        MainActivity a = start();
        a.findViewById(R.id.imageButton).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        Resources r = a.getResources();
        // The drawable is looked up by the name in segno. A result of 0 would mean no such
        // drawable exists.
        int sign = r.getIdentifier(a.segno, "drawable", a.getPackageName());
        assertNotEquals(0, sign);
        assertEquals(sign, img(a.findViewById(R.id.imageButton)));
        assertEquals(sign, img(d.findViewById(R.id.oroscopoIM)));
        // pietra is the shared index into the stones, numbers and colours arrays that the dialog
        // combines.
        String stones = r.getStringArray(R.array.pietrezodiaco)[a.pietra];
        assertEquals(stones, text(a, R.id.zodiacotext_am));
        assertEquals("Numeri: " + r.getStringArray(R.array.numeri_or)[a.pietra] + "\n\nColore: "
                + r.getStringArray(R.array.colori_or)[a.pietra] + "\n\nPietre: " + stones, text(d.findViewById(R.id.curiositaTW)));
        assertTrue(text(d.findViewById(R.id.testoTW)).toLowerCase().contains(a.segno));
    }

    // job 4: a stored news message shows in a dialog at start, only once
    @Test
    public void newsMessageShownOnce() {
        // A stored news message is shown at start. A second start adds exactly one dialog, the
        // rating prompt, so the news is not shown again.
        MyUtil.setWdsMsg("E' nata Giulia!", app);
        start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("E' nata Giulia!", text(d.findViewById(R.id.testoTW)));
        int n = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(n + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.vuoivotare), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // job 8: tip marquee and menu open totdActivity with today's tip
    @Test
    public void tipOfTheDay() {
        MainActivity a = start();
        // On this start the marquee and totdActivity both show the tip at index 0. The menu entry
        // opens the same activity.
        a.findViewById(R.id.space10).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        totdActivity t = Robolectric.buildActivity(totdActivity.class, i).setup().get();
        String tip = a.getResources().getStringArray(R.array.tipsoftheday_arr)[0];
        assertEquals(tip, text(a, R.id.space10));
        assertEquals(tip, text(t, R.id.totdTV));
        shadowOf(a).clickMenuItem(R.id.tpsofdayAG);
        assertEquals(totdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // job 9: tap the scan -> FullscreenActivity shows the week's scan (eco40 past week 31)
    @Test
    public void scanZoom() {
        // Each case gives days back, the expected week and the expected scan: 80 days gives week
        // 12 and eco12, 230 days gives week 33 and eco40. The ".url" extra carries the week as
        // text.
        for (int[] c : new int[][]{{80, 12, R.drawable.eco12}, {230, 33, R.drawable.eco40}}) {
            period(c[0]);
            MainActivity a = start();
            assertEquals(c[2], img(a.findViewById(R.id.imageButton2)));
            a.findViewById(R.id.imageButton2).performClick();
            Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals("" + c[1], i.getStringExtra(a.getPackageName() + ".url"));
            FullscreenActivity f = Robolectric.buildActivity(FullscreenActivity.class, i).setup().get();
            assertEquals(c[2], img(f.findViewById(R.id.fullscreenIV)));
        }
    }

    // job 22: after the trial the overview stops and the full edition is offered
    @Test
    public void trialEnded() {
        // A trial start 30 MyUtil.TC units back leaves the due date empty and offers the full
        // edition.
        MyUtil.setPrefs("trialstart", "" + (System.currentTimeMillis() - 30 * MyUtil.TC), app);
        MainActivity a = start();
        assertEquals("", text(a, R.id.nascita));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.tryenddoyoudownload), shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store page of the full edition's package. The tip marquee
        // then starts nothing.
        assertEquals("market://details?id=org.valdavex.ioeilmiobambino.app", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.space10).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // job 23: developer page from the menu; rating prompt from the second start on, at most once a
    // day, "Si'" leading to the store page and "Mai" ending it for good
    @Test
    public void storeLinksAndVotePrompt() {
        // The first start offers no rating prompt. The developer page opens from the menu.
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.appgn);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second start asks, and "Si'" opens this app's store page.
        a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.vuoivotare), shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // A third start on the same day makes no new prompt, so the latest alert dialog is still
        // d.
        start();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        // Moving date_voto back one MyUtil.TC unit makes the next start ask again.
        MyUtil.setPrefs("date_voto", MyUtil.fromTimetoDate(System.currentTimeMillis() - MyUtil.TC), app);
        start();
        assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // "Mai" is kept in place of the date, so no later day asks again
        assertEquals("mai", MyUtil.loadPrefs("date_voto", app));
    }

    // the title bar's back arrow is handled: AppCompat finds the parent that the manifest names
    @Test
    public void upArrowOpensParent() {
        // Each pair names an activity and the parent it should go back to. The folder extra is
        // passed in every case because archivio_viewActivity is among them.
        Class<?>[][] cases = {{agendaActivity.class, MainActivity.class},
                {calcolaColoreocchi.class, toolsActivity.class}, {archivio_viewActivity.class, archivioActivity.class}};
        for (Class<?>[] c : cases) {
            Intent i = new Intent(app, c[0]).putExtra(app.getPackageName() + ".cartella", "Referti");
            AppCompatActivity a = Robolectric.buildActivity(c[0].asSubclass(AppCompatActivity.class), i).setup().get();
            // clickMenuItem returns true only when the home item was handled.
            assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
            assertEquals(c[1].getName(), a.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }

    // job 1 rules: future last period, under a week (no crash), under 5 weeks, past 42 weeks -> message, no details;
    // job 2 rule: a new date out of range puts back the previous one
    @Test
    public void outOfRangePeriods() {
        // Each case gives days back and the expected toast. -10 is a future date, 3 is under a
        // week, 34 is under 5 weeks (35 days) and 300 is past 42 weeks (294 days). Each hides
        // tableLayout2 and empties the gestational age.
        for (int[] c : new int[][]{{-10, R.string.dataciclononvalida}, {3, R.string.dataciclononvalida}, {34, R.string.nonraggiunte5settimane}, {300, R.string.superate42settimane}}) {
            period(c[0]);
            MainActivity a = start();
            assertEquals(a.getString(c[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.findViewById(R.id.tableLayout2).getVisibility());
            assertEquals("", text(a, R.id.epocagest));
            // The due date is empty only for the future date. The other cases still show one.
            assertEquals(c[0] < 0, text(a, R.id.nascita).isEmpty());
        }
        // Starts from a valid period 80 days back and opens the editor.
        period(80);
        MainActivity a = start();
        a.findViewById(R.id.ultciclo).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // The future date is written before the result arrives. On the result, the activity
        // refuses it and keeps week "12" and the old last-period line.
        period(-10);
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        idle();
        assertEquals(a.getString(R.string.dataciclononvalida), ShadowToast.getTextOfLatestToast());
        assertEquals("12", a.sweeks);
        assertEquals("28", MyUtil.loadPrefs("durciclo", app));
        assertTrue(text(a, R.id.ultciclo).endsWith(MyUtil.fromTimetoDate(System.currentTimeMillis() - 80 * MyUtil.TC, "dd/MM/yyyy")));
    }
}
