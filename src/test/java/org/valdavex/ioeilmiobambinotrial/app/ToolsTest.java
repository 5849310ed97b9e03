/*
 * Drives the tools screens through Robolectric the way a user would. Each test builds
 * MainActivity, lets it start the tools screen, builds the activity named by that intent, taps a
 * button found by its text, and then builds whichever activity that tap started. Every click is
 * followed by draining the main looper, so posted work, toasts, dialogs and started activities
 * exist before the assertions read them. Results are checked in view texts, the latest toast or
 * alert dialog, and preferences read back through MyUtil.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Runs everything queued on the main looper, so the effects of a click or of activity start-up
     * are complete before the caller looks at them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric records the activity that openTools starts instead of launching it, and that
     * recorded intent is returned so the caller can build the tools screen from it.
     */
    private Intent toolsIntent() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        m.openTools(null);
        return shadowOf(m).getNextStartedActivity();
    }

    /**
     * Passing the intent lets the activity read its extras. setup takes it through create, start
     * and resume, and the idle runs anything it posted while starting.
     */
    private <T extends Activity> T build(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /**
     * The tap starts the tool, and the intent it records is used to build that tool's activity.
     */
    private <T extends Activity> T open(int label, Class<T> c) {
        toolsActivity t = build(toolsActivity.class, toolsIntent());
        tap(t, t.getString(label));
        return build(c, shadowOf(t).getNextStartedActivity());
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly; a TextView
     * with the same text is not a Button and is skipped. Returns null if nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static void tap(Activity a, String text) {
        // When no button has this text, find returns null and performClick throws, so the test
        // fails at the tap.
        find(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Text of the most recent toast shown in this test; the toast count check in learnCentre
     * depends on each tap adding one.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Message of the newest alert dialog; this throws if no dialog has been shown.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // job 10: each tools button opens its screen; the Italian-only pair shows only in Italian
    @Test
    public void toolsButtonsOpenEachTool() {
        Intent in = toolsIntent();
        assertEquals(toolsActivity.class.getName(), in.getComponent().getClassName());
        toolsActivity t = build(toolsActivity.class, in);
        // Built this way, the tools screen has no toolbar view.
        assertNull(t.findViewById(R.id.my_toolbar));
        // labels and screens are parallel arrays: the button labelled labels[i] must start
        // screens[i].
        int[] labels = {R.string.menudiario, R.string.menuarchivio, R.string.menupeso, R.string.menugruppo,
                R.string.menunomi, R.string.menuocchi, R.string.menucronometro, R.string.menuvaligia,
                R.string.tipsoftheday, R.string.menulearncenter};
        Class<?>[] screens = {mumJournal.class, archivioActivity.class, calcola_peso.class,
                calcola_gruppo_sang.class, cercanomeActivity.class, calcolaColoreocchi.class,
                cronometroActivity.class, valigiaActivity.class, totdActivity.class, learncenter_menu.class};
        // getNextStartedActivity takes the recorded start off the queue, so each check sees only
        // the start caused by its own tap.
        for (int i = 0; i < labels.length; i++) {
            tap(t, t.getString(labels[i]));
            assertEquals(screens[i].getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        }
        // Under the default test locale, the Italian-only button and its label are hidden.
        assertEquals(View.GONE, t.findViewById(R.id.imageButton4).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.textView2).getVisibility());
        // The screen is built again from the same intent, so the new default locale is in effect
        // when it is created.
        Locale.setDefault(Locale.ITALY);
        t = build(toolsActivity.class, in);
        assertEquals(View.VISIBLE, t.findViewById(R.id.textView2).getVisibility());
        tap(t, R.id.imageButton4);
        assertEquals(cercanomeActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    // job 11: journal of week 12 and its illnesses page
    @Test
    public void journalOfWeek12() {
        // With no dates saved, the journal opens at week 12. mother[11] is week 12 because array
        // indexes start at 0.
        mumJournal j = open(R.string.menudiario, mumJournal.class);
        assertEquals(j.getResources().getStringArray(R.array.mother)[11], text(j, R.id.pregnjournal_tv));
        assertEquals(j.getResources().getStringArray(R.array.esami)[0], text(j, R.id.esami_tv));
        assertEquals(R.drawable.fase1, shadowOf(((ImageView) j.findViewById(R.id.img_tv)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, j.findViewById(R.id.valoriRow_pj).getVisibility());
        // The expected range is the bhcg_mj text with %xmin and %xmax replaced by entry 8 of the
        // min and max arrays.
        String range = j.getString(R.string.bhcg_mj).replace("%xmin", j.getResources().getStringArray(R.array.bhcg_min)[8])
                .replace("%xmax", j.getResources().getStringArray(R.array.bhcg_max)[8]);
        assertEquals(range, text(j, R.id.valoriTView_pj));
        tap(j, j.getString(R.string.malattie));
        malattieActivity m = build(malattieActivity.class, shadowOf(j).getNextStartedActivity());
        String[] ill = m.getResources().getStringArray(R.array.malattie_arr);
        ListView lv = m.findViewById(R.id.malattieLV);
        // The illness list has one adapter row for each string in malattie_arr, with the first
        // string in the first row.
        assertEquals(ill.length, lv.getAdapter().getCount());
        assertEquals(ill[0], lv.getAdapter().getItem(0));
    }

    // job 13: BMI, band, ideal weight and graph; message for an empty height; saved values kept at the next start, range on the main screen
    @Test
    public void weightCalculator() {
        // Eight weights separated by semicolons, with only the last one non-zero. The graph's
        // series at index 2 therefore peaks at 66.
        MyUtil.setPrefs("listapesi", "0;0;0;0;0;0;0;66", RuntimeEnvironment.getApplication());
        calcola_peso p = open(R.string.menupeso, calcola_peso.class);
        tap(p, p.getString(R.string.calcola));
        String r = text(p, R.id.ris_textView);
        assertTrue(r, r.startsWith("B.M.I. (Body Mass Index): 24.85"));
        assertTrue(r.contains(p.getString(R.string.bmi5)));
        assertTrue(r.contains(p.getString(R.string.pesoideale) + " 67.57 Kg"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.graphRL).getVisibility());
        Series<?> now = ((GraphView) p.findViewById(R.id.graph)).getSeries().get(2);
        assertEquals(66, now.getHighestValueY(), 0);
        assertEquals(View.VISIBLE, p.findViewById(R.id.bim_imageView).getVisibility());
        ((TextView) p.findViewById(R.id.altmamma_editText)).setText("");
        tap(p, p.getString(R.string.calcola));
        assertEquals(p.getString(R.string.err_valorealtezza), toast());
        ((TextView) p.findViewById(R.id.altmamma_editText)).setText("158");
        ((TextView) p.findViewById(R.id.peso_editText)).setText("52");
        // This calculation with 158 and 52 is saved: a fresh MainActivity built with no intent
        // shows a range from 54.4 to 55.6 Kg.
        tap(p, p.getString(R.string.calcola));
        String range = text(build(MainActivity.class, null), R.id.epocagest);
        assertTrue(range, range.contains(" 54.4 Kg") && range.endsWith(" 55.6 Kg"));
        // Opening the calculator again refills both fields with the saved 158 and 52.
        p = open(R.string.menupeso, calcola_peso.class);
        assertEquals("158", text(p, R.id.altmamma_editText));
        assertEquals("52", text(p, R.id.peso_editText));
    }

    // job 14: blood group percentages and Rh
    @Test
    public void bloodGroup() {
        calcola_gruppo_sang g = open(R.string.menugruppo, calcola_gruppo_sang.class);
        ((Spinner) g.findViewById(R.id.gruppopadrespinner)).setSelection(1);
        tap(g, g.getString(R.string.calcola));
        assertEquals(String.format(g.getString(R.string.cgsrisultato), "18.7", "18.7", "56.2", "6.2",
                g.getString(R.string.rhpositivo)), text(g, R.id.ris_cgs_tview));
        ((Spinner) g.findViewById(R.id.rhmadrespinner)).setSelection(1);
        ((Spinner) g.findViewById(R.id.rhpadrespinner)).setSelection(1);
        // With both Rh spinners at position 1, the result ends with the Rh-negative text.
        tap(g, g.getString(R.string.calcola));
        assertTrue(text(g, R.id.ris_cgs_tview).endsWith(g.getString(R.string.rhnegativo)));
    }

    // job 15: names by letter, trial notice, reset, girls' names
    @Test
    public void babyNames() {
        cercanomeActivity c = open(R.string.menunomi, cercanomeActivity.class);
        tap(c, "A");
        // Letter A shows the first entry of nomim_cn with a space added after each comma.
        assertEquals(c.getResources().getStringArray(R.array.nomim_cn)[0].replace(",", ", "), text(c, R.id.risultatotv_rn));
        tap(c, "D");
        // Tapping D does not list names in the trial; it shows the demo toast.
        assertEquals(c.getString(R.string.thisisdemo), toast());
        shadowOf(c).clickMenuItem(R.id.menureset);
        assertEquals("---", text(c, R.id.risultatotv_rn));
        // After the reset has shown "---", the second radio button switches letter A to the girls'
        // list nomif_cn.
        tap(c, R.id.radioButton2);
        tap(c, "A");
        assertEquals(c.getResources().getStringArray(R.array.nomif_cn)[0].replace(",", ", "), text(c, R.id.risultatotv_rn));
    }

    // job 16: eye colour filled as the rows are labelled: a brown-eyed father with a blue-eyed
    // parent and a blue-eyed mother's side give 50% brown; a brown-eyed father of two blue-eyed
    // parents gives the message
    @Test
    public void eyeColour() {
        calcolaColoreocchi e = open(R.string.menuocchi, calcolaColoreocchi.class);
        // Indexes into each row of colour buttons, as described on the eyes helper.
        int brown = 0, blue = 2;
        eyes(e, R.string.padre, brown);
        eyes(e, R.string.nonnopaterno, brown);
        eyes(e, R.string.nonnapaterna, blue);
        for (int person : new int[]{R.string.madre, R.string.nonnomaterno, R.string.nonnamaterna})
            eyes(e, person, blue);
        tap(e, e.getString(R.string.calcola));
        // The first read-out, 50%, is the brown share named in the test's comment.
        assertEquals("50% 17% 33%", text(e, R.id.textView12) + " " + text(e, R.id.textView13) + " " + text(e, R.id.textView14));
        // With both paternal grandparents blue-eyed under a brown-eyed father, calcola shows the
        // colorirec_co toast and no percentages.
        eyes(e, R.string.nonnopaterno, blue);
        tap(e, e.getString(R.string.calcola));
        assertEquals(e.getString(R.string.colorirec_co), toast());
    }

    // taps the colour (0 brown, 1 green, 2 blue) in the row under the person's label
    private static void eyes(Activity a, int person, int colour) {
        // The grandparent of co0 holds alternating children: a person's label, then that person's
        // row of colour buttons. A match therefore clicks child i + 1. If no label matches,
        // nothing is clicked, but the looper is still drained.
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.co0).getParent().getParent();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof TextView && ((TextView) rows.getChildAt(i)).getText().toString().equals(a.getString(person))) {
                ((ViewGroup) rows.getChildAt(i + 1)).getChildAt(colour).performClick();
                break;
            }
        idle();
    }

    // job 17: contraction timer trial notices, info messages and undo
    @Test
    public void contractionTimer() {
        cronometroActivity c = open(R.string.menucronometro, cronometroActivity.class);
        // The download dialog appears as soon as the timer opens. first keeps it so later checks
        // can tell that a menu item opened a new dialog.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.doyoudownload), dialog());
        String[] info = c.getResources().getStringArray(R.array.info_crono);
        assertEquals(info[0], text(c, R.id.statTV_crono));
        // "<" from the first info message wraps to the last. Two ">" taps then go last → index 0 →
        // index 1.
        tap(c, "<");
        assertEquals(info[info.length - 1], text(c, R.id.statTV_crono));
        tap(c, ">");
        tap(c, ">");
        assertEquals(info[1], text(c, R.id.statTV_crono));
        // Undo clears the log text and sets the ticker to "----".
        tap(c, c.getString(R.string.annulla));
        assertEquals("", text(c, R.id.textView));
        assertEquals("----", text(c, R.id.tickerTV_crono));
        // The reset menu item opens a new download dialog rather than resetting. first is then
        // moved so the expand item is also checked for its own new dialog.
        shadowOf(c).clickMenuItem(R.id.menucronoreset_crono);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(c.getString(R.string.doyoudownload), dialog());
        first = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(c).clickMenuItem(R.id.menuespanditv_crono);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(c.getString(R.string.doyoudownload), dialog());
    }

    /**
     * A grid tap is simulated by making the item's view with getView and passing it, the position
     * and id 0 to performItemClick, which calls the grid's item listener.
     */
    private static void pick(GridView g, int pos) {
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, 0);
        idle();
    }

    // job 18: hospital bag packs and unpacks, total shown is the item count, trial cap of three, reset
    @Test
    public void hospitalBag() {
        valigiaActivity v = open(R.string.menuvaligia, valigiaActivity.class);
        GridView g = v.findViewById(R.id.valigiaGridView);
        String[] t = v.getResources().getStringArray(R.array.titoli_iv);
        assertEquals(33, g.getAdapter().getCount());
        // Picking item 0 packs it: its title plus a newline is saved, and the count reads 1 of 33.
        pick(g, 0);
        assertEquals(t[0] + "\n", MyUtil.loadPrefs("valigiaItem", v));
        assertEquals(String.format(v.getString(R.string.msg_val), "1", "33"), text(v, R.id.infoDsp));
        // Picking a packed item again unpacks it, emptying the saved list and the count.
        pick(g, 0);
        assertEquals("", MyUtil.loadPrefs("valigiaItem", v));
        assertEquals(String.format(v.getString(R.string.msg_val), "0", "33"), text(v, R.id.infoDsp));
        // Of the four picks, only items 1 to 3 are stored, newest first (t[3], t[2], t[1]). The
        // fourth pick shows the demo toast instead.
        for (int i = 1; i <= 4; i++)
            pick(g, i);
        assertEquals(t[3] + "\n" + t[2] + "\n" + t[1] + "\n", MyUtil.loadPrefs("valigiaItem", v));
        assertEquals(v.getString(R.string.thisisdemo), toast());
        // The reset menu item clears the saved list, the edit view and the count.
        shadowOf(v).clickMenuItem(R.id.menuresetall_val);
        assertEquals("", MyUtil.loadPrefs("valigiaItem", v));
        assertEquals("", text(v, R.id.valigiaEditView));
        assertEquals(String.format(v.getString(R.string.msg_val), "0", "33"), text(v, R.id.infoDsp));
    }

    // job 19: each learn-centre button gives the trial notice
    @Test
    public void learnCentre() {
        learncenter_menu l = open(R.string.menulearncenter, learncenter_menu.class);
        int n = 0;
        for (int label : new int[]{R.string.cambpann, R.string.pulizianaso, R.string.preplatteart, R.string.svezzamento}) {
            tap(l, l.getString(label));
            // Since the count rises by exactly one per tap, each button shows one toast, and that
            // toast is the demo notice.
            assertEquals(++n, ShadowToast.shownToastCount());
            assertEquals(l.getString(R.string.thisisdemo), toast());
        }
    }
}
