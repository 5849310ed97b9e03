/*
 * Robolectric tests that drive the agenda screens end to end and check both the stored "dataora"
 * and "msg" preferences and the text shown. Dates are built relative to today. The helpers chain:
 * open taps a button and starts the captured activity, the test fills it in and taps save, back
 * hands its result code to the agenda, and check compares preferences and text. The field in
 * carries the last started intent from open to back, so the two calls must alternate.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    Context ctx = RuntimeEnvironment.getApplication();
    Intent in;

    /**
     * Today's time, shifted by off days.
     */
    static Calendar cal(int off) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, off);
        return c;
    }

    /**
     * "%tF" is yyyy-MM-dd, so this is that day's local midnight in ms as text, the form that check
     * expects in "dataora".
     */
    static String ms(int off) {
        return "" + MyUtil.fromDatetoTime(String.format("%tF", cal(off)), 2);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int s) {
        ArrayList<View> l = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case, and clicks the first one
        // found.
        a.getWindow().getDecorView().findViewsWithText(l, a.getString(s), View.FIND_VIEWS_WITH_TEXT);
        l.get(0).performClick();
        idle();
    }

    static void pick(Activity ag, int off) {
        // Changing the date fires agendaActivity's listener, which redraws the notes and updates
        // selDate.
        Calendar c = cal(off);
        ((DatePicker) ag.findViewById(R.id.calendarioDP)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    Activity open(Activity ag, int btn, Class<? extends Activity> c, int off) {
        tap(ag, btn);
        in = shadowOf(ag).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), in.getComponent().getClassName());
        // The extra must equal agendaActivity's selDate for the day off.
        assertEquals(String.format("%tF 00:00:00", cal(off)), in.getStringExtra(ag.getPackageName() + ".url"));
        Activity n = Robolectric.buildActivity(c, in).setup().get();
        idle();
        return n;
    }

    void back(Activity ag, Activity n) {
        assertTrue(n.isFinishing());
        // The note screen must be finishing; its result code is replayed into the agenda's
        // onActivityResult with the intent captured by open.
        shadowOf(ag).receiveResult(in, shadowOf(n).getResultCode(), null);
        idle();
    }

    Activity step(Activity ag, int btn, Class<? extends Activity> c, int off, int sel, String t, int save) {
        Activity n = open(ag, btn, c, off);
        // sel 0 keeps the spinner's default entry, and a null t leaves the text as it is.
        if (sel > 0) {
            ((Spinner) n.findViewById(R.id.noteSelSpinner)).setSelection(sel);
            idle();
        }
        if (t != null)
            ((EditText) n.findViewById(R.id.msg_agenda)).setText(t);
        tap(n, save);
        back(ag, n);
        return n;
    }

    // job 5: from the main screen add two notes today and one tomorrow, edit one, delete one
    @Test
    public void agendaFromMainScreen() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        m.findViewById(R.id.imageAgenda_ic).performClick();
        Intent ai = shadowOf(m).getNextStartedActivityForResult().intent;
        Activity ag = Robolectric.buildActivity(agendaActivity.class, ai).setup().get();
        idle();
        check(ag, "-", "-", ag.getString(R.string.nessunanota));
        step(ag, R.string.nuovanota, agendaNewActivity.class, 0, 0, "latte", R.string.salva);
        check(ag, ms(0), "latte", "- latte\n");
        step(ag, R.string.nuovanota, agendaNewActivity.class, 0, 0, "pane\nfresco", R.string.salva);
        // The newline inside the text is stored as a space, which keeps one line per note in
        // "msg".
        check(ag, ms(0) + "\n" + ms(0), "latte\npane fresco", "- latte\n- pane fresco\n");
        pick(ag, 1);
        step(ag, R.string.nuovanota, agendaNewActivity.class, 1, 0, "ecografia", R.string.salva);
        String all = ms(0) + "\n" + ms(0) + "\n" + ms(1);
        check(ag, all, "latte\npane fresco\necografia", "- ecografia\n");
        // Editing tomorrow's only note replaces its text; the stored times do not change.
        step(ag, R.string.modificanota, agendaEdit.class, 1, 0, "visita", R.string.modificanota);
        check(ag, all, "latte\npane fresco\nvisita", "- visita\n");
        pick(ag, 0);
        // Spinner entry 1 on today is the second note, "pane fresco", which the delete screen
        // shows before removing it.
        Activity n = step(ag, R.string.cancellanota, agendaDeleteActivate.class, 0, 1, null, R.string.cancellanota);
        assertEquals("pane fresco", text(n, R.id.msg_agenda));
        check(ag, ms(0) + "\n" + ms(1), "latte\nvisita", "- latte\n");
        assertEquals(Activity.RESULT_OK, shadowOf(ag).getResultCode());
        shadowOf(m).receiveResult(ai, Activity.RESULT_OK, null);
        idle();
        // Two notes remain, one today and one tomorrow, and the main screen counts both.
        assertEquals("Agenda\n(2)", text(m, R.id.textAgenda_ic));
        ImageView b = (ImageView) m.findViewById(R.id.imageAgenda_ic);
        assertEquals(R.drawable.buttonagendamsg, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    // job 5: an empty note stores nothing; edit and delete on a day without notes close cancelled
    @Test
    public void emptyTextAndEmptyDay() {
        MyUtil.setPrefs("dataora", ms(0), ctx);
        MyUtil.setPrefs("msg", "latte", ctx);
        Activity ag = Robolectric.buildActivity(agendaActivity.class).setup().get();
        assertEquals("- latte\n", text(ag, R.id.noteTV));
        Activity n = open(ag, R.string.nuovanota, agendaNewActivity.class, 0);
        ((EditText) n.findViewById(R.id.msg_agenda)).setText(" \n ");
        // Whitespace-only text is refused with a toast, and the screen stays open.
        tap(n, R.string.salva);
        assertEquals(ag.getString(R.string.notestovuoto), ShadowToast.getTextOfLatestToast());
        assertFalse(n.isFinishing());
        pick(ag, 1);
        back(ag, open(ag, R.string.modificanota, agendaEdit.class, 1));
        // Edit and delete on a day with no notes finish without RESULT_OK, so the agenda sets no
        // result and both stored lists stay as they were.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ag).getResultCode());
        back(ag, open(ag, R.string.cancellanota, agendaDeleteActivate.class, 1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ag).getResultCode());
        assertEquals(ms(0), MyUtil.loadPrefs("dataora", ag));
        assertEquals("latte", MyUtil.loadPrefs("msg", ag));
    }

    // job 5: at start notes past AGENDA_TO_NOTIFY_MIN are pruned, the rest keep their messages
    @Test
    public void expiredNotesArePruned() {
        // 1 + 3 = 4 days back, one day past AGENDA_TO_NOTIFY_MIN, giving -4.
        int old = -1 - (int) (MyUtil.AGENDA_TO_NOTIFY_MIN / MyUtil.TC);
        // The two expired entries sit at positions 0 and 2, so the test also checks that their
        // messages are removed at the same positions.
        MyUtil.setPrefs("dataora", ms(old) + "\n" + ms(0) + "\n" + ms(old) + "\n" + ms(-1) + "\n" + ms(30), ctx);
        MyUtil.setPrefs("msg", "old\na\nold\nb\nc", ctx);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(ms(0) + "\n" + ms(-1) + "\n" + ms(30), MyUtil.loadPrefs("dataora", m));
        assertEquals("a\nb\nc", MyUtil.loadPrefs("msg", m));
        // Of the notes kept, today and yesterday are counted, while the one 30 days ahead is not.
        assertEquals("Agenda\n(2)", text(m, R.id.textAgenda_ic));
    }

    /**
     * Compares both raw preferences and the text shown for the selected day.
     */
    static void check(Activity ag, String dates, String msgs, String shown) {
        assertEquals(dates, MyUtil.loadPrefs("dataora", ag));
        assertEquals(msgs, MyUtil.loadPrefs("msg", ag));
        assertEquals(shown, text(ag, R.id.noteTV));
    }
}
