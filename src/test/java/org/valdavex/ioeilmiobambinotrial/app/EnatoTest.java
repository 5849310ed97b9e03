/*
 * Tests the birth report screen enatoActivity, opened from MainActivity either through the menu or
 * through the enatoIW image. Reports are sent to the AppServerRule server, which records what it
 * receives. Helpers pick a date some days back and fill the name, time 09:05, length 49 and weight
 * 3250, tap ciuccioFIW, then send through the menu. One test checks the exact report text and the
 * limit of one send per day; the other checks an old date, an empty name and a failed connection.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnatoTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both entry points must start enatoActivity. The activity is built from the intent captured
     * from MainActivity.
     */
    private enatoActivity open(boolean menu) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (menu)
            shadowOf(m).clickMenuItem(R.id.enatoAG);
        else
            m.findViewById(R.id.enatoIW).performClick();
        return Robolectric.buildActivity(enatoActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the dd/MM/yyyy text the date field should show. Counting back from
     * Calendar.getInstance keeps the date relative to today, and Calendar months start at zero
     * just as the picker's do.
     */
    private String date(enatoActivity e, int daysAgo) {
        e.findViewById(R.id.dataET).performClick();
        idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return MyUtil.fromTimetoDate(c.getTimeInMillis(), "dd/MM/yyyy");
    }

    /**
     * Picks a date 10 days back and returns its text for later checks.
     */
    private String fill(enatoActivity e, String name) {
        ((EditText) e.findViewById(R.id.nomeET)).setText(name);
        String d = date(e, 10);
        e.findViewById(R.id.oraET).performClick();
        idle();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // (9, 5) appears in the report as "Ora: 09:05".
        t.updateTime(9, 5);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((SeekBar) e.findViewById(R.id.altezzaSB)).setProgress(49);
        ((SeekBar) e.findViewById(R.id.pesoSB)).setProgress(3250);
        e.findViewById(R.id.ciuccioFIW).performClick();
        idle();
        return d;
    }

    private void send(enatoActivity e) {
        shadowOf(e).clickMenuItem(R.id.send);
        idle();
    }

    // job 20: a filled report reaches the server, is confirmed and closes; a second send within a day is refused
    @Test
    public void reportSentOncePerDay() throws Exception {
        enatoActivity e = open(true);
        String d = fill(e, "Giulia");
        send(e);
        // The report must contain this block up to "ID: ". The value after it is not checked.
        assertTrue(server.reports().contains("SEGN NASC\nNome: Giulia\nData: " + d
                + "\nOra: 09:05\nSesso: femmina\nLunghezza: 49 cm\nPeso: 3250 g\nID: "));
        assertEquals("Segnalazione inviata, grazie!", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        // A snapshot of what the server received. The refused second send must leave it unchanged.
        String sent = server.reports();
        e = open(false);
        fill(e, "Marco");
        send(e);
        assertEquals("Hai già inviato una segnalazione: riprova domani", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.reports());
        assertFalse(e.isFinishing());
    }

    // job 20: an old date is refused, an empty name sends nothing, a server down gives the connection message
    @Test
    public void badDataAndServerDownSendNothing() throws Exception {
        enatoActivity e = open(true);
        String d = fill(e, "");
        // 57 days back is one more than eight weeks (56 days), so the date is refused and the
        // field keeps the 10-day date that fill set.
        date(e, 57);
        assertEquals("La data deve essere nelle ultime otto settimane", ShadowToast.getTextOfLatestToast());
        assertEquals(d, ((EditText) e.findViewById(R.id.dataET)).getText().toString());
        // Clearing toasts means a null result below proves that sending with an empty name showed
        // no message at all.
        ShadowToast.reset();
        send(e);
        assertNull(ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.nomeET)).setText("Luca");
        // Binding port 0 gets a free port, which try-with-resources closes again. Any HTTP
        // connection that uses the JVM's proxy port then hits a port where nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        // The failed send shows the connection message, keeps the screen open and records nothing
        // on the server.
        send(e);
        assertEquals("Errore di connessione", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals("", server.reports());
    }
}
