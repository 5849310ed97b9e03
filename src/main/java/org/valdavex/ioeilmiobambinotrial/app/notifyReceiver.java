package org.valdavex.ioeilmiobambinotrial.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Clears verifyNot so the next agenda check notifies again, then schedules infoService to start 15
 * seconds later and then every MyUtil.TO.
 */
public class notifyReceiver extends BroadcastReceiver {

    MyUtil myUtil = new MyUtil();

    @Override
    public void onReceive(Context context, Intent intent) {

        // tolgo i dati per poter leggere la lista degli appuntamenti ed aver una nuovo timestamp di esecuzione impegni
        MyUtil.setPrefs("verifyNot", "", context); // tolgo i dati

        //-- servizio info
        AlarmManager serviceis = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentis = new Intent(context, infoService.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service before creating
        // the new one.
        PendingIntent pendingis = PendingIntent.getService(context, 0, intentis, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calis = Calendar.getInstance();

        calis.add(Calendar.SECOND,15);
        serviceis.setRepeating(AlarmManager.RTC_WAKEUP, calis.getTimeInMillis(), MyUtil.TO, pendingis);

    }
}
