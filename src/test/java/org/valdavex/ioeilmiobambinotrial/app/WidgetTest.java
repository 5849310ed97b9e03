/*
 * Tests the two home-screen widgets through Robolectric's widget manager shadow: createWidget adds
 * a widget and renders its layout, and getViewFor inflates its current views. The tests check the
 * no-data text, then save data either through MainActivity and inseriscidati or by writing
 * preferences in lastPeriod. They call onUpdate directly and read texts, drawables and the intents
 * a tap starts. JUnit makes a new instance for each test, so the context, manager and shadow
 * fields are set up per test.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Context ctx = RuntimeEnvironment.getApplication();
    AppWidgetManager wm = AppWidgetManager.getInstance(ctx);
    ShadowAppWidgetManager sw = shadowOf(wm);

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the drawable was made from, so it can be compared with R.drawable ids.
     */
    static int img(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a view inside the widget and drains the looper so its pending intent fires. Returns
     * the activity start recorded on the application.
     */
    Intent tap(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // job 21: both widgets without data, then after the data are confirmed, taps and next updates
    @Test
    public void widgetsFollowTheData() {
        // Nothing is saved yet, so both widgets show the datinonvalidi text right after being
        // created.
        int w = sw.createWidget(AppWidget3x2.class, R.layout.app_widget3x2);
        int j = sw.createWidget(mumJournalWidget.class, R.layout.mum_journal_widget);
        String bad = ctx.getString(R.string.datinonvalidi);
        assertEquals(bad, text(sw.getViewFor(w), R.id.appwidget_text));
        assertEquals(bad, text(sw.getViewFor(j), R.id.textView));

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The ultciclo click starts inseriscidati for a result. That activity is built from the
        // same intent, its save runs with its default fields, and its result code is handed back
        // to MainActivity.
        m.findViewById(R.id.ultciclo).performClick();
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        inseriscidati d = Robolectric.buildActivity(inseriscidati.class, i).setup().get();
        d.salvaDati(null);
        shadowOf(m).receiveResult(i, shadowOf(d).getResultCode(), null);

        // No onUpdate is called before this read, so the new widget texts come from the save and
        // result steps above.
        View v = sw.getViewFor(w);
        assertEquals("Sei alla 11 settimane + 3 giorni\nMancano 28 settimane + 4 giorni\novvero 199 giorni in tutto",
                text(v, R.id.appwidget_text));
        assertEquals(199, ((ProgressBar) v.findViewById(R.id.progressBar2)).getProgress());
        assertEquals(R.drawable.feto10, img(v, R.id.imageButtonWidg));
        View jv = sw.getViewFor(j);
        assertEquals(ctx.getResources().getStringArray(R.array.mother)[11], text(jv, R.id.textView));
        assertEquals("Settimana 12", text(jv, R.id.textView2));
        assertEquals(R.drawable.fase1, img(jv, R.id.imageView));

        // A tap on the widget image opens MainActivity. A tap on the journal text opens mumJournal
        // with the week number "12" in the package-prefixed url extra.
        assertEquals(MainActivity.class.getName(), tap(v, R.id.imageButtonWidg).getComponent().getClassName());
        Intent ji = tap(jv, R.id.textView);
        assertEquals(mumJournal.class.getName(), ji.getComponent().getClassName());
        assertEquals("12", ji.getStringExtra(ctx.getPackageName() + ".url"));

        // Direct updates move the journal widget to its next view: the first shows the exam line
        // and the time left, and the next shows the week again. The same update changes the other
        // widget's image to pancia19.
        new AppWidget3x2().onUpdate(ctx, wm, new int[]{w});
        new mumJournalWidget().onUpdate(ctx, wm, new int[]{j});
        assertEquals(R.drawable.pancia19, img(sw.getViewFor(w), R.id.imageButtonWidg));
        jv = sw.getViewFor(j);
        assertEquals(ctx.getResources().getStringArray(R.array.esami)[0], text(jv, R.id.textView));
        assertEquals("Mancano 28  settimane + 3  giorni", text(jv, R.id.textView2));
        new mumJournalWidget().onUpdate(ctx, wm, new int[]{j});
        assertEquals("Settimana 12", text(sw.getViewFor(j), R.id.textView2));
    }

    /**
     * Saves a last period that many days before now, split from dd/MM/yyyy at positions 0–2, 3–5
     * and 6 onward into day, month and year, with a 28-day cycle, a 14-day luteal phase and an age
     * of 28.
     */
    void lastPeriod(int days) {
        String d = MyUtil.fromTimetoDate(System.currentTimeMillis() - days * MyUtil.TC, "dd/MM/yyyy");
        String[] k = {"giorno", "mese", "anno", "durciclo", "durluteale", "etamamma"};
        String[] val = {d.substring(0, 2), d.substring(3, 5), d.substring(6), "28", "14", "28"};
        for (int n = 0; n < 6; n++)
            MyUtil.setPrefs(k[n], val[n], ctx);
    }

    // job 21: after the last period moves two weeks earlier, a tap on the updated journal widget
    // opens the journal at the new week
    @Test
    public void journalWidgetTapFollowsTheWeek() {
        // 80 days is 11 weeks and 3 days, so the week extra is "12". After onUpdate, 94 days is 13
        // weeks and 3 days, so it becomes "14".
        lastPeriod(80);
        int j = sw.createWidget(mumJournalWidget.class, R.layout.mum_journal_widget);
        assertEquals("12", tap(sw.getViewFor(j), R.id.imageView).getStringExtra(ctx.getPackageName() + ".url"));
        lastPeriod(94);
        new mumJournalWidget().onUpdate(ctx, wm, new int[]{j});
        assertEquals("14", tap(sw.getViewFor(j), R.id.imageView).getStringExtra(ctx.getPackageName() + ".url"));
    }

    // job 21: the trial journal widget stops at 14 completed weeks
    @Test
    public void journalWidgetTrialNoticeFrom14Weeks() {
        // At 96 days (13 weeks and 5 days) the widget still shows week 14. At 97 days, after
        // onUpdate, it shows the demo notice.
        lastPeriod(96);
        int j = sw.createWidget(mumJournalWidget.class, R.layout.mum_journal_widget);
        assertEquals("Settimana 14", text(sw.getViewFor(j), R.id.textView2));
        lastPeriod(97);
        new mumJournalWidget().onUpdate(ctx, wm, new int[]{j});
        assertEquals(ctx.getString(R.string.thisisdemo), text(sw.getViewFor(j), R.id.textView2));
    }
}
