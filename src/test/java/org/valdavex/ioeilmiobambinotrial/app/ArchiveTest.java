/*
 * Drives the document archive through Robolectric, starting from the tools screen. Folders are
 * made and deleted in archivioActivity, and archivio_viewActivity adds, pages through, edits,
 * searches and deletes dated notes with an optional photo. Static helpers click a view and drain
 * the main looper, answer the latest text prompt, open the new-document dialog and read the page
 * dots as a string. Each test builds its own activities. Inside a test, later assertions rely on
 * the documents, dialogs and files left by earlier steps, so the steps must stay in their order.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * Draining the main looper after the click lets posted work, such as dialogs, list refreshes
     * and toasts, finish before the caller asserts anything.
     */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a view by the text it shows, taken from a string resource, not by id. It returns the
     * first match, so out.get(0) throws if no view in the window shows that text.
     */
    private static View byText(Activity a, int res) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, a.getString(res), View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    /**
     * Types into the latest AlertDialog, whose custom view must itself be an EditText or the cast
     * fails, then confirms with the positive button.
     */
    private static void answer(String s) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(s);
        tap(d.getButton(BUTTON_POSITIVE));
    }

    /**
     * Only opens the new-document dialog from the camera button and fills its note. The caller
     * still sets a date or photo and presses okBT.
     */
    private static Dialog newDoc(archivio_viewActivity v, String note) {
        tap(v.findViewById(R.id.cameraFAB));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.noteET)).setText(note);
        return d;
    }

    private static void menu(archivio_viewActivity v, int id) {
        shadowOf(v).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Turns the page indicator into one character per dot: "o" for puntoblu, "." for puntogrigio,
     * "?" for any other drawable. For example, "o." means two pages with the first one current,
     * and an empty layout gives "".
     */
    private static String dots(Activity a) {
        LinearLayout ll = a.findViewById(R.id.countpageLL);
        String s = "";
        for (int i = 0; i < ll.getChildCount(); i++) {
            int r = shadowOf(((ImageView) ll.getChildAt(i)).getDrawable()).getCreatedFromResId();
            s += r == R.drawable.puntoblu ? "o" : r == R.drawable.puntogrigio ? "." : "?";
        }
        return s;
    }

    private static void toast(int res) {
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }

    // job 12: folders, documents with date, note and photo, pages and dots, edit, search, reset, delete
    @Test
    public void archiveJob() throws Exception {
        // Robolectric does not launch the activity that the menu entry starts, so the test
        // captures the intent and builds archivioActivity from it.
        toolsActivity t = Robolectric.buildActivity(toolsActivity.class).setup().get();
        tap(byText(t, R.string.menuarchivio));
        archivioActivity a = Robolectric.buildActivity(archivioActivity.class,
                shadowOf(t).getNextStartedActivity()).setup().get();
        // The blank name "  " is answered last, and the count of 2 below shows that it makes no
        // folder.
        for (String n : new String[]{"Referti", "Vecchia", "  "}) {
            tap(byText(a, R.string.nuovacartella));
            answer(n);
        }
        ListView lv = a.findViewById(R.id.cartelleLV);
        assertEquals(2, lv.getCount());
        // A long press on position 1 ("Vecchia") followed by confirming deletes that folder,
        // leaving only "Referti".
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE));
        assertEquals(1, lv.getCount());
        shadowOf(lv).performItemClick(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The folder name goes to the document view as an extra whose key is the package name plus
        // ".cartella".
        assertEquals("Referti", i.getStringExtra(a.getPackageName() + ".cartella"));
        archivio_viewActivity v = Robolectric.buildActivity(archivio_viewActivity.class, i).setup().get();

        Dialog d = newDoc(v, "ecografia mattina");
        tap(d.findViewById(R.id.dataET));
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (2024, 2, 5) is 5 March, which the view later shows
        // as "2024-03-05".
        dp.updateDate(2024, 2, 5);
        tap(dp.getButton(BUTTON_POSITIVE));
        tap(d.findViewById(R.id.okBT));

        // These steps make the capture intent resolve to a made-up camera activity and set the
        // camera feature, the permissions and mounted storage. With them in place, tapping
        // imagedocIV starts a capture for result.
        PackageManager pm = v.getPackageManager();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.camera";
        ri.activityInfo.name = "com.camera.Shoot";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(v.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d = newDoc(v, "analisi sangue");
        tap(d.findViewById(R.id.imagedocIV));
        Intent cam = shadowOf(v).getNextStartedActivityForResult().intent;
        assertEquals("content://" + v.getPackageName() + ".provider/temp_photos/IMG_TEMPIMG.jpg",
                cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Does the camera's part by writing an 8x8 JPEG into the temp file that the test expects
        // the capture to fill.
        File shot = new File(v.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp/IMG_TEMPIMG.jpg");
        try (OutputStream os = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(v).receiveResult(cam, Activity.RESULT_OK, null);
        tap(d.findViewById(R.id.okBT));
        // After saving, exactly one file is in DCIM/"MBB archive" and the temp shot is gone, so
        // the photo was moved, not copied.
        File[] arc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "MBB archive").listFiles();
        assertEquals(1, arc.length);
        assertFalse(shot.exists());

        // The second document, saved without choosing a date, gets today's date and is shown
        // first. The dots "o." show two pages with the first one current.
        assertEquals(MyUtil.fromTimetoDate(System.currentTimeMillis()), text(v, R.id.dataTW));
        assertEquals("analisi sangue", text(v, R.id.testoTW));
        assertEquals("o.", dots(v));
        ((ViewPager) v.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", text(v, R.id.dataTW));
        assertEquals("ecografia mattina", text(v, R.id.testoTW));
        assertEquals(".o", dots(v));

        // The edit acts on the page shown, the March document, which changes its note to
        // "ecografia pomeriggio".
        menu(v, R.id.menueditBT);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.noteET)).setText("ecografia pomeriggio");
        tap(d.findViewById(R.id.okBT));
        // Searching "pomeriggio" leaves one page, the edited document.
        menu(v, R.id.menuricercaBT);
        answer("pomeriggio");
        assertEquals("o", dots(v));
        assertEquals("2024-03-05", text(v, R.id.dataTW));
        assertEquals("ecografia pomeriggio", text(v, R.id.testoTW));
        // Resetting the search brings back both pages and returns to the first one.
        menu(v, R.id.menuresetricerca);
        assertEquals("o.", dots(v));
        assertEquals("analisi sangue", text(v, R.id.testoTW));

        // Delete acts on the page shown, which after the reset is "analisi sangue". Its archived
        // photo arc[0] goes with it, and one page is left.
        menu(v, R.id.menudeleteBT);
        toast(R.string.doccancellato_aa);
        assertFalse(arc[0].exists());
        assertEquals("o", dots(v));
        assertEquals("ecografia pomeriggio", text(v, R.id.testoTW));
    }

    // job 12 rules: nothing changed saves nothing; trial cap of four documents; a search with no match;
    // a cancelled permission request
    @Test
    public void unchangedSaveTrialCapAndEmptySearch() {
        // Opens the document view directly for folder "X", without going through the folder list.
        Intent i = new Intent().putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".cartella", "X");
        archivio_viewActivity v = Robolectric.buildActivity(archivio_viewActivity.class, i).setup().get();
        // Pressing OK on an empty note with no date or photo gives a warning and stores nothing,
        // so there are no dots.
        tap(newDoc(v, "").findViewById(R.id.okBT));
        toast(R.string.warn_nessundato_aa);
        assertEquals("", dots(v));
        // Four saves give "o...", four pages with the first one current.
        for (int n = 1; n <= 4; n++)
            tap(newDoc(v, "nota " + n).findViewById(R.id.okBT));
        assertEquals("o...", dots(v));
        // Pressing OK in the edit dialog without changing anything gives the same warning.
        menu(v, R.id.menueditBT);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBT));
        toast(R.string.warn_nessundato_aa);
        // A fifth try only shows the demo toast. The latest dialog is still the same object, so no
        // new-document dialog opened.
        Dialog last = ShadowDialog.getLatestDialog();
        tap(v.findViewById(R.id.cameraFAB));
        toast(R.string.thisisdemo);
        assertSame(last, ShadowDialog.getLatestDialog());
        // A search with no match shows its toast and leaves all four pages in place.
        menu(v, R.id.menuricercaBT);
        answer("ecografia");
        toast(R.string.nessunrisultato_aa);
        assertEquals("o...", dots(v));
        // Empty permission and result arrays, as delivered when a request is cancelled. The test
        // only needs this call not to throw.
        v.onRequestPermissionsResult(1, new String[0], new int[0]);
    }
}
