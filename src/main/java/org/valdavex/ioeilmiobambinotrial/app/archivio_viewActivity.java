/*
 * Shows the documents stored under one folder, named by an intent extra, as swipeable pictures,
 * each with a date and a note, and lets the user add, edit, delete and search them. onCreate opens
 * the archiviooperations store and copies its cursor rows into the ImagePagerAdapter's parallel
 * lists, which the pager, the page-dot row and the menu actions all index by position; precpage
 * holds the selected page. Adding and editing go through the adddocumento dialog, which can launch
 * the camera into one fixed temp file; onActivityResult puts that photo on the open dialog. On OK
 * the photo is moved into a public DCIM folder, the row is written, and reloadAdapter rebuilds the
 * pager from a fresh query.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class archivio_viewActivity extends AppCompatActivity {

    /**
     * Used both as the permission request code and as the camera request code, so
     * onRequestPermissionsResult can relaunch the capture and onActivityResult can recognise its
     * result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * The add/edit dialog while it is open, otherwise null; openDateDialog, mDateSetListener and
     * onActivityResult reach its views through this field.
     */
    private Dialog dialog = null;
    /**
     * Static, so shared by every instance of this screen; search and reloadAdapter close the
     * previous cursor before storing the new one here.
     */
    private static Cursor crs;
    private static archiviooperations ao;
    private static ViewPager viewPager;
    private static ImagePagerAdapter adapter;
    /**
     * Folder name from the intent; it scopes every query, search, add and modify call.
     */
    private String nomecartella;
    /**
     * Index of the highlighted page dot, which edit, delete and search act on; -1 until
     * setpagecount builds the dots, then reset to 0 each time it builds at least one.
     */
    private int precpage;
    private String pkg;
    private Resources resources;
    private Context context;
    /**
     * Absolute path of the file the camera app is asked to write; set before launch and cleared
     * once a successful result is shown.
     */
    private String mCurrentPhotoPath;
    /**
     * App-private Pictures/temp folder that holds the single camera capture before it is saved.
     */
    private static File storageTempDir;
    /**
     * Public DCIM folder "MBB archive" where saved photos end up, under timestamped names.
     */
    private static File storageOutputDir;
    /**
     * Same grey in both constants; the second has alpha 0x80, so it is about half transparent.
     */
    private static final int frecciaon = Color.parseColor("#ffaaaaaa");
    private static final int frecciaoff = Color.parseColor("#80aaaaaa");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = getResources();
        precpage=-1;
        context = this;
        // A failed mkdirs is not checked here; createImageFile and the OK handler check the
        // folders again before use.
        storageTempDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp");
        if (!storageTempDir.exists()) {
            storageTempDir.mkdirs();
        }
        storageOutputDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM +File.separator+"MBB archive");

        if (!storageOutputDir.exists()) {
            storageOutputDir.mkdirs();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivio_view);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Intent intent = getIntent();
        pkg = getPackageName();
        // The extra key is the package name followed by ".cartella".
        nomecartella= intent.getStringExtra(pkg + ".cartella");

        // An empty folder name closes the screen at once and skips all setup below.
        if (nomecartella.length()<=0)
            this.finish();
        else {
            myToolbar.setTitleTextColor(Color.WHITE);
            myToolbar.setSubtitleTextColor(Color.LTGRAY);
            myToolbar.setSubtitle(String.format("[%s]",nomecartella ));
            ao= new archiviooperations(this);
            ao.open();
            ao.setSortby(1);
            crs= ao.getAllSM(nomecartella,context);

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            adapter = new ImagePagerAdapter();

            // Column 0 is the row id, 2 the image path, 3 the date as a long, 4 the note. A row
            // with a null path is skipped in all four lists so they stay the same length; a path
            // whose file is missing is stored as "" so its page shows the placeholder. For
            // example, three rows with the second path null give two pages.
            if (crs.getCount()>0) {
                crs.moveToFirst();
                for (int i = 0; i < crs.getCount(); i++) {
                    // image path is in column 2
                    String s = crs.getString(2);
                    if (s != null) {
                        File f = new File(s);
                        if (f.exists())
                            adapter.imagepath.add(s);
                        else
                            adapter.imagepath.add("");
                        adapter.id.add(crs.getInt(0));
                        adapter.data.add(crs.getLong(3));
                        adapter.note.add(crs.getString(4));
                    }
                    crs.moveToNext();
                }
                // The date view is filled only when the first document's date is above 0;
                // otherwise it keeps its layout text.
                if (adapter.data.get(0)>0)
                    ((TextView) findViewById(R.id.dataTW)).setText(MyUtil.fromTimetoDate(adapter.data.get(0)));
                ((TextView) findViewById(R.id.testoTW)).setText(adapter.note.get(0));
            } else
                //Show message, no data
                MyUtil.showToast("no data",context);

            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Refreshes the date and note for the new page and moves the blue dot from
                    // precpage to it.
                    if (adapter.data.get(position)>0)
                        ((TextView) findViewById(R.id.dataTW)).setText(MyUtil.fromTimetoDate(adapter.data.get(position)));
                    ((TextView) findViewById(R.id.testoTW)).setText(adapter.note.get(position));
                    setpagepoint((LinearLayout) findViewById(R.id.countpageLL),position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The thisisdemo toast is shown once more than three documents exist, so new documents
            // can be added while the count is 0 to 3, for at most four. The id -1 tells
            // adddocumento to create a new row.
            findViewById(R.id.cameraFAB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // demo limit on the number of documents
                    if ( adapter.getCount() > 3)
                        MyUtil.showToast(getString(R.string.thisisdemo),context);
                    else
                        adddocumento(-1,"","","");
                }
            });
            // Builds one dot per page and sets precpage to 0 when there is at least one page.
            setpagecount((LinearLayout) findViewById(R.id.countpageLL), adapter.getCount());
        }
    }

    // The store opened in onCreate, and its last cursor, are released with the screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ao != null) {
            crs.close();
            ao.close();
        }
    }

    /**
     * Asks for search text of up to 20 characters and runs getRicercaSM on the current folder.
     * Only a non-empty result replaces the shared cursor and the adapter; no match keeps the
     * current list and shows nessunrisultato_aa. Any exception thrown while searching or
     * rebuilding shows errconnessione. The full list comes back through the menuresetricerca
     * action.
     */
    private void formdiricerca () {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        int maxL=20;
        InputFilter[] fArray = { new InputFilter.LengthFilter(maxL)};
        input.setFilters(fArray);

        builder.setTitle(R.string.inserirericerca_aa);
        builder.setView(input)
                .setPositiveButton(R.string.cerca, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides the soft keyboard so it does not stay on screen after the dialog
                        // closes.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        String sr = input.getText().toString().trim();
                        // Blank or all-space input does nothing, because the text is trimmed
                        // first.
                        if (sr.length() > 0) {
                            try {
                                Cursor riscrs = ao.getRicercaSM(nomecartella,sr,context);
                                if (riscrs.getCount()>0) {
                                    // The old cursor is closed before the search cursor takes its
                                    // place, so the next reload closes the search cursor in turn.
                                    crs.close();
                                    crs=riscrs;
                                    crs.moveToFirst();
                                    adapter = new ImagePagerAdapter();
                                    for (int i = 0; i < crs.getCount(); i++) {
                                        // image path is in column 2
                                        String s = crs.getString(2);
                                        if (s != null) {
                                            File f = new File(s);
                                            if (f.exists())
                                                adapter.imagepath.add(s);
                                            else
                                                adapter.imagepath.add("");
                                            adapter.id.add(crs.getInt(0));
                                            adapter.data.add(crs.getLong(3));
                                            adapter.note.add(crs.getString(4));
                                        }
                                        crs.moveToNext();
                                    }
                                    // The new adapter must be set on the pager because the field
                                    // now points to a different object; pages restart at position
                                    // 0, and setpagecount below resets precpage to match.
                                    viewPager.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    ((TextView) findViewById(R.id.dataTW)).setText(
                                            MyUtil.fromTimetoDate(adapter.data.get(0)));
                                    ((TextView) findViewById(R.id.testoTW)).setText(
                                            adapter.note.get(0));
                                    setpagecount((LinearLayout) findViewById(R.id.countpageLL),
                                            adapter.getCount());
                                } else {
                                    riscrs.close();
                                    MyUtil.showToast(R.string.nessunrisultato_aa, context);
                                }
                            } catch (Exception e) {
                                MyUtil.showToast(R.string.errconnessione, context);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancellabutton_rn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }


    /**
     * Opens the add/edit dialog. An id of -1 means a new document, anything else is the row to
     * modify; imgpath, data and note prefill it, with "" for none. The image view's tag holds the
     * path of the picture shown: "" for none, imgpath when that file exists, or the temp capture
     * after the camera returns. The OK handler compares the tag with imgpath to detect a new
     * photo.
     */
    public void adddocumento (final long id, final String imgpath,final String data,final String note) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.archivio_newdoc_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The transparent background is set after show(), once the dialog window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        final EditText dataET = ((EditText) dialog.findViewById(R.id.dataET));
        final EditText noteET = ((EditText) dialog.findViewById(R.id.noteET));
        Button esciBT = (Button) dialog.findViewById(R.id.esciBT);
        Button okBT = (Button) dialog.findViewById(R.id.okBT);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.imagedocIV);
        imageView.setTag("");
        if (imgpath.equals(""))
            imageView.setImageResource(R.drawable.addimage);
        else {
            if (new File(imgpath).exists()) {
                imageView.setTag(imgpath);
                imageView.setImageBitmap(MyUtil.decodeSampledBitmapFromFile(imgpath, 100, 200));
            } else
                imageView.setImageResource(R.drawable.addimage);
        };
        // An empty date prefills today's date as formatted by MyUtil.fromTimetoDate.
        if (data.equals(""))
            dataET.setText(MyUtil.fromTimetoDate(new java.util.Date().getTime()));
        else
            dataET.setText(data);
        noteET.setText(note);

        esciBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared so later date-picker and camera results no longer target a
                // closed dialog.
                dialog.dismiss();
                dialog=null;
            }
        });

        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* AGGIUNGI IL DOCUMENTO * se c'è la data o l'immagine posso aggiungerlo */
                boolean modify = false;
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String p = imageView.getTag().toString();
                String d = (dataET.getText()).toString();
                String n = (noteET.getText()).toString();
                // A new photo is moved out of the temp folder into the archive folder under a
                // timestamped name, for example IMG_MAT_20xx..._HHmmss.jpg. Two saves in the same
                // second share a name, so an existing file of that name is deleted first. If the
                // move fails nothing is saved and the temp photo stays for another try.
                if (!p.equals(imgpath)) {
                    // If the archive folder cannot be created, the click returns with nothing
                    // saved and the dialog left open.
                    if (!storageOutputDir.exists()) {
                        if (!storageOutputDir.mkdirs()) {
                            return;
                        }
                    }
                    // sposto il file nell'archivio
                    File infile= new File(p);
                    // If the tag names a file that no longer exists, nothing is moved, modify is
                    // not set here and p keeps the tag value.
                    if (infile.exists()) {
                        File outfile = new File(storageOutputDir.getPath() + File.separator
                                + "IMG_MAT_" + timeStamp + ".jpg");
                        if (outfile.exists()) {
                            // If the delete fails, the rename is never tried because || stops
                            // early.
                            if (!outfile.delete() || !infile.renameTo(outfile))
                                return;
                        } else {
                            if (!infile.renameTo(outfile))
                                return;
                        }
                        modify=true;
                        // From here p is the archive path, and that path is stored in the row.
                        p=outfile.getAbsolutePath();
                    }
                }
                // A note counts as a change only when it is non-empty and differs from the
                // prefilled one.
                if (!n.equals("") && (!note.equals(n)))
                    modify=true;
                // A date change counts only when there is a note or an image. For a new document,
                // data is "" and d holds today's date, so a note "abc" sets modify; with no note
                // and no photo the warning below is shown.
                if ((!n.equals("") || !p.equals(""))
                        && !d.equals(data)) {
                    modify=true;
                }
                // Nothing to save: the warning toast is shown and the dialog stays open.
                if (!modify) {
                    MyUtil.showToast(R.string.warn_nessundato_aa, context);
                } else {
                    // The shared cursor is closed and the store reopened before writing; the
                    // cursor returned by addAD or modifyAD becomes the new shared cursor.
                    crs.close();
                    ao.close();
                    ao.open();
                    if (id < 0) {
                        //nuovo documento
                        crs = ao.addAD(nomecartella, p, d, n);
                        // A media scan is requested only for a photo moved in this save, not for
                        // an unchanged existing image.
                        if (!p.equals("") && !p.equals(imgpath)) {
                            galleryAddPic(p);
                        }
                    } else {
                        //Modifica
                        crs = ao.modifyAD(id, nomecartella , p, d, n);
                        if (!p.equals("") && !p.equals(imgpath)) {
                            galleryAddPic(p);
                        }
                    }
                    // An empty cursor from the write is treated as the store not being ready; the
                    // dialog stays open so the user can retry.
                    if (crs.getCount() == 0) {
                        // DB not ready
                        MyUtil.showToast("DB NOT READY\nPLEASE, TRY IN ANOTHER MOMENT", context);
                    } else {
                        // Ricarica la pagina
                        reloadAdapter();
                        // Ritornare alla pagina principale
                        dialog.dismiss();
                        dialog=null;
                    }
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the camera; the result arrives in onActivityResult, which updates this
                // dialog's image and tag through the dialog field.
                dispatchTakePictureIntent();
            }
        });
    }



    /**
     * Closes the current cursor and queries the whole folder again, which also drops any search
     * filter, then rebuilds a new adapter the same way onCreate does. An empty folder leaves the
     * pager empty, shows "----/--/--" as the date and clears the note; the dots are rebuilt either
     * way.
     */
    private void reloadAdapter () {
        crs.close();
        crs= ao.getAllSM(nomecartella,context);
        adapter = new ImagePagerAdapter();

        if (crs.getCount()>0) {
            crs.moveToFirst();
            for (int i = 0; i < crs.getCount(); i++) {
                // image path is in column 2
                String s = crs.getString(2);
                if (s != null) {
                    File f = new File(s);
                    if (f.exists())
                        adapter.imagepath.add(s);
                    else
                        adapter.imagepath.add("");
                    adapter.id.add(crs.getInt(0));
                    adapter.data.add(crs.getLong(3));
                    adapter.note.add(crs.getString(4));
                }
                crs.moveToNext();
            }
            // The fresh adapter has to be set because the field was replaced; notifyDataSetChanged
            // follows so the pager updates its count.
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            ((TextView) findViewById(R.id.dataTW)).setText(MyUtil.fromTimetoDate(adapter.data.get(0)));
            ((TextView) findViewById(R.id.testoTW)).setText(adapter.note.get(0));

        } else {
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            ((TextView) findViewById(R.id.dataTW)).setText("----/--/--");
            ((TextView) findViewById(R.id.testoTW)).setText("");
        }
        setpagecount((LinearLayout) findViewById(R.id.countpageLL),adapter.getCount());
    }

    /**
     * Four parallel lists filled together, so index i refers to the same document in each; the
     * page count is the size of imagepath.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        // parallel lists, one entry per document
        public ArrayList<Integer> id = new ArrayList<Integer>();
        public ArrayList<Long> data = new ArrayList<Long>();
        public ArrayList<String> imagepath = new ArrayList<String>();
        public ArrayList<String> note = new ArrayList<String>();

        @Override
        public int getCount() {
            return imagepath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = archivio_viewActivity.this;
            String ip = imagepath.get(position);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The position is stored as the content description text and read back on click, so
            // page 2 carries "2" and looks up entry 2 of each list.
            imageView.setContentDescription(""+position);
            imageView.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.valueOf(v.getContentDescription().toString());
                    // Tapping a page that has an image opens it in a viewer; a page without one
                    // opens the edit dialog with an empty image path, so a photo can be added.
                    if (imagepath.get(pos).length()>0)
                        openImageInGallery(imagepath.get(pos));
                    else
                        adddocumento(id.get(pos),"",
                            MyUtil.fromTimetoDate(data.get(pos)),
                            note.get(pos));
                }
            });

            if (ip.length()<=0)
                imageView.setImageResource(R.drawable.addimage);
            else
                //Immagine da file
                imageView.setImageBitmap(MyUtil.decodeSampledBitmapFromFile(imagepath.get(position),100,200));

            // The view is added at index 0 of the container and also returned as the page key.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    /**
     * Rebuilds the dot row with one 10 dp dot per page, the first blue and the rest grey, and
     * resets precpage to 0. With zero pages the row is only hidden: old dots stay and precpage is
     * unchanged.
     */
    private void setpagecount (LinearLayout ll, int numberofpage) {
        // Converts 10 dp to pixels; at a density of 2.0 that is 20 pixels.
        final int IMGSIZE= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int t;
        if (numberofpage<=0)
            ll.setVisibility(View.INVISIBLE);
        else {
            ll.removeAllViews();
            ll.setVisibility(View.VISIBLE);
            for (t = 0; t < numberofpage; t++) {
                ImageView iw = new ImageView(context);
                iw.setTag(t);
                iw.setLayoutParams(new LinearLayout.LayoutParams(IMGSIZE, IMGSIZE));
                // Padding is in raw pixels, not dp.
                iw.setPadding(3, 0, 3, 0);
                iw.setAdjustViewBounds(false);
                iw.setImageResource(t == 0 ? R.drawable.puntoblu : R.drawable.puntogrigio);
                ll.addView(iw);
            }
            precpage = 0;
        }
    }

    private void setpagepoint (LinearLayout ll, int page) {
        try {
            // Turns the previous dot grey and the new one blue, then stores the new page. If
            // precpage is -1 or out of range, getChildAt returns null, the NullPointerException is
            // logged and precpage is not updated.
            final ImageView iwstart = (ImageView) ll.getChildAt(precpage);
            final ImageView iwend = (ImageView) ll.getChildAt(page);
            iwstart.setImageResource(R.drawable.puntogrigio);
            iwend.setImageResource(R.drawable.puntoblu);
            precpage = page;
        } catch (Exception e) {
            Log.e ("setpagepoint","error: "+e.getMessage());
        }
    }

    /**
     * The picker starts from the date typed in the open dialog, parsed by MyUtil.fromDatetoTime,
     * or from today when no dialog is open.
     */
    public void openDateDialog (View v) {
        Calendar c = Calendar.getInstance();
        if (dialog!=null)
            c.setTimeInMillis(
                MyUtil.fromDatetoTime(((EditText) dialog.findViewById(R.id.dataET)).getText().toString(),2)
            );
        int myear = c.get(Calendar.YEAR);
        int mmonth = c.get(Calendar.MONTH);
        int mday = c.get(Calendar.DAY_OF_MONTH);
        // This local variable shadows the field, so mDateSetListener, which reads the field,
        // writes into the add/edit dialog and not into the picker.
        DatePickerDialog dialog = new DatePickerDialog(this,
                new mDateSetListener(), myear, mmonth, mday);
        dialog.show();
    }

    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int myear,
                              int monthOfYear, int dayOfMonth) {
            // Builds the text as year-month-day with zero padding; the picker's month is 0-based,
            // so month index 0 becomes "01" and day 5 becomes "05".
            String d = String.format("%02d", dayOfMonth);
            String m = String.format("%02d", monthOfYear + 1);
            String y = String.format("%04d", myear);
            String s = y +"-"+ m +"-"+ d;
            ((EditText) dialog.findViewById(R.id.dataET)).setText(s);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_archivio_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Every action works on the page at precpage and needs a non-empty list with precpage set.
        if (id == R.id.menueditBT) {
            if (adapter.getCount()>0 && precpage>=0)
                adddocumento(adapter.id.get(precpage)
                        ,adapter.imagepath.get(precpage)
                        ,MyUtil.fromTimetoDate(adapter.data.get(precpage))
                        ,adapter.note.get(precpage));
            return true;
        } else if (id == R.id.menudeleteBT) {
            if (adapter.getCount() >0 && precpage>=0) {
                // For a document with an image, the file is deleted first and the row is removed
                // only if that delete succeeds; a document without an image has its row removed
                // directly. The store is closed and reopened before each delete, and the list is
                // rebuilt afterwards.
                if (adapter.imagepath.get(precpage).length() > 0) {
                    File f = new File(adapter.imagepath.get(precpage));
                    if (f.delete()) {
                        ao.close();
                        ao.open();
                        ao.deleteAD(adapter.id.get(precpage));
                        reloadAdapter();
                        MyUtil.showToast(R.string.doccancellato_aa, context);
                    }
                } else {
                    ao.close();
                    ao.open();
                    ao.deleteAD(adapter.id.get(precpage));
                    reloadAdapter();
                    MyUtil.showToast(R.string.doccancellato_aa, context);
                }
            }
            return true;
        } else if (id == R.id.menuricercaBT) {
            // Search is offered only when the current list is non-empty.
            if (adapter.getCount() >0 && precpage>=0)
                formdiricerca();
            return true;
        } else if (id == R.id.menuresetricerca) {
            // Reset reloads the whole folder, discarding a search result, and only acts when the
            // current list is non-empty.
            if (adapter.getCount() >0 && precpage>=0)
                reloadAdapter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openImageInGallery (String path) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri imgUri = Uri.parse("file://" + path);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, "file://" + path);
            intent.setDataAndType(imgUri, "image/*");
        } else {
            // The path is parsed and turned back into a string only to build the File for
            // FileProvider.
            Uri imgUri = Uri.parse(path);
            Uri photoUri = FileProvider.getUriForFile(
                    context,
                    "org.valdavex.ioeilmiobambinotrial.app.provider",
                    new File(imgUri.toString()));
            intent.setDataAndType(photoUri, "image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);}

    //SCATTA FOTO
    private void dispatchTakePictureIntent() {
        // Goes ahead only when external storage is writable, all needed permissions are held and
        // some app can handle the capture intent; otherwise it shows a toast, requests
        // permissions, or does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!MyUtil.isExternalStorageWritable()) {
            MyUtil.showToast("External storage is Read Only!", context);
        } else {
            // A false return means a permission request was sent; onRequestPermissionsResult calls
            // this method again with the same code if every permission is granted.
            if (checkAndRequestPermissions(REQUEST_TAKE_PHOTO)) {
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // Every capture uses the same temp file name, so a new photo overwrites
                        // the previous unsaved one.
                        photoFile = setUpPhotoFile();
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                        // Below N the camera gets a file URI; from N it gets a content URI from
                        // FileProvider, with the authority built from the package name plus
                        // ".provider".
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        } else {
                            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    context,
                                    context.getPackageName() + ".provider",
                                    photoFile));
                        }
                    } catch (IOException e) {
                        // Error occurred while creating the File
                        Log.e("error", e.getMessage());
                        photoFile = null;
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Reached only when the file path was built without an IOException.
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    }
                }
            }
        }
    }

    /**
     * Wraps createImageFile and records the path again in mCurrentPhotoPath.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Returns the fixed path temp/IMG_TEMPIMG.jpg inside storageTempDir, recreating the folder if
     * needed; the file itself is not created here, because the camera app writes it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        if (!storageTempDir.exists()) {
            storageTempDir.mkdirs();
        }
        String temporaryfile="TEMPIMG";

        File image = new File(String.format("%s%sIMG_%s.jpg",
                storageTempDir.getAbsolutePath(),File.separator,temporaryfile));

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any permission was denied, or the request was cancelled (no results), nothing
        // happens: no retry and no message.
        for (int results : grantResults) {
            if (results==PackageManager.PERMISSION_DENIED) {
                return;
            }
        }
        // Only REQUEST_TAKE_PHOTO is handled; it restarts the capture after the grant.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else {
                    Log.e("error","no permission for camera");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Before Android M it returns true with no checks. From M on it gathers whichever of camera,
     * read-storage and write-storage permissions are missing, requests them all at once under the
     * given code and returns false; with none missing it returns true.
     */
    private boolean checkAndRequestPermissions(int toredirect) {
        int permissionCAMERA;
        int storage;
        int storage2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            storage2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (permissionCAMERA != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            if (storage != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storage2 != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), toredirect);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures are ignored, and mCurrentPhotoPath is left as it was.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // Checks that the device has a camera before using the captured file.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                MyUtil.showToast("No camera on this device",context);
            } else {
                // The tag is set to the temp path so the OK handler sees it differ from imgpath
                // and moves the file. The image is decoded at the view's current size, and the
                // path is cleared so a repeated result does nothing.
                if (mCurrentPhotoPath != null) {
                    try {
                        //show snapshot on starter dialog
                        if (dialog != null) {
                            ImageView iw = (ImageView) dialog.findViewById(R.id.imagedocIV);
                            iw.setTag(mCurrentPhotoPath);
                            iw.setImageBitmap(MyUtil.decodeSampledBitmapFromFile(mCurrentPhotoPath, iw.getWidth(), iw.getHeight()));
                        }
                    } catch (Exception e) {
                        Log.e("add dialog","error" + e.getMessage());
                    }

                    mCurrentPhotoPath = null;
                }
            }
        }
    }

    /**
     * Broadcasts a media-scanner request for the saved file so it can appear in gallery apps; the
     * parameter shadows the field of the same name.
     */
    private void galleryAddPic(String mCurrentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
}
