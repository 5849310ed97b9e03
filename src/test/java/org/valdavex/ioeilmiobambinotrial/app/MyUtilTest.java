package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyUtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    // archive/agenda dates: printed day reads back as its midnight; a time part is dropped; junk gives 0
    @Test
    public void dateRoundTrip() {
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.MARCH, 30, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        String s = MyUtil.fromTimetoDate(c.getTimeInMillis() + 15 * MyUtil.TO);
        assertEquals("2025-03-30", s);
        assertEquals(c.getTimeInMillis(), MyUtil.fromDatetoTime(s, 2));
        assertEquals(c.getTimeInMillis(), MyUtil.fromDatetoTime("2025-03-30 11:45:00", 2));
        assertEquals(0, MyUtil.fromDatetoTime("mai", 2));
        assertEquals(0, MyUtil.fromDatetoTime("", "dd/MM/yyyy"));
    }

    // agenda lists: "" is empty, a leading separator gives no empty part
    @Test
    public void splitAndJoin() {
        assertTrue(MyUtil.split("", "\n").isEmpty());
        ArrayList<String> l = MyUtil.split("\n1700000000000\n\n1800000000000", "\n");
        assertEquals(2, l.size());
        assertEquals("1700000000000\n1800000000000", MyUtil.join(l, "\n"));
    }

    // job 22: the trial starts at the first call and ends after its days
    @Test
    public void trialEnd() {
        assertFalse(MyUtil.istrialend(app));
        String start = MyUtil.loadPrefs("trialstart", app);
        assertFalse(MyUtil.istrialend(app));
        assertEquals(start, MyUtil.loadPrefs("trialstart", app));
        MyUtil.setPrefs("trialstart", "" + (System.currentTimeMillis() - (MyUtil.TRIALDAYS + 1) * MyUtil.TC), app);
        assertTrue(MyUtil.istrialend(app));
    }

    // job 8: same tip all day, next tip (cycling through all) when the day changes
    @Test
    public void tipChangesOnceADay() {
        String[] tips = app.getResources().getStringArray(R.array.tipsoftheday_arr);
        String today = MyUtil.fromTimetoDate(System.currentTimeMillis());
        assertEquals(tips[0], MyUtil.loadtipsoftheday(app));
        assertEquals(tips[0], MyUtil.loadtipsoftheday(app));
        for (int i = 1; i <= tips.length; i++) {
            assertTrue(tips[i - 1].length() > 60);
            MyUtil.setPrefs("date_totd", MyUtil.fromTimetoDate(System.currentTimeMillis() - MyUtil.TC), app);
            assertEquals(tips[i % tips.length], MyUtil.loadtipsoftheday(app));
            assertEquals(today, MyUtil.loadPrefs("date_totd", app));
        }
    }

    // jobs 1, 13: month 1..9 for any week (9-entry arrays), month-end weeks consistent with it
    @Test
    public void monthAndWeekBounds() {
        int prev = 1;
        for (int w = 0; w <= 45; w++)
            for (int d = 0; d < 7; d++) {
                int m = MyUtil.calcMese(w, d);
                assertTrue(m >= prev && m <= 9);
                prev = m;
            }
        assertEquals(9, prev);
        assertEquals(40, MyUtil.calcSett(9));
        for (int m = 1; m <= 9; m++) {
            assertEquals(m, MyUtil.calcMese(MyUtil.calcSett(m), 0));
            assertEquals(Math.min(m + 1, 9), MyUtil.calcMese(MyUtil.calcSett(m), 1));
        }
    }
}
