/*
 * A packing-list screen. It shows a grid of items taken from string arrays, and each tap toggles
 * that item's title in a newline-separated text. The text lives in the EditText and is saved to
 * preferences under "valigiaItem". cnt tracks how many titles are in the list, and refresh shows
 * it against the total. onCreate loads the arrays, counts the saved list, resolves the image ids,
 * then attaches the adapter and the click handler.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class valigiaActivity extends AppCompatActivity {

    /**
     * Static drawable ids with 50 fixed slots; only the first titoli.length slots are filled in
     * onCreate.
     */
    static Integer[] itemimg=new Integer[50];
    static String[] titoli;
    static String[] descrizioni;
    Resources res;
    EditText valigiaET;
    GridView valigiaGW;
    /**
     * Number of titles currently found in the list text.
     */
    int cnt;
    /**
     * Last valid index of titoli, so the total is maxcnt + 1.
     */
    int maxcnt;
    MyUtil myUtil=new MyUtil();

    /**
     * Counts each title that appears as a substring of the saved text. For example, saved
     * "Hat\nSock\n" with titles Hat, Sock and Coat gives cnt 2; a saved "-" clears the field and
     * leaves cnt at 0.
     */
    void cntdata() {
        cnt = 0;
        String s1 = MyUtil.loadPrefs("valigiaItem",this);
        if (s1.equals("-")) {
            valigiaET.setText("");
        } else {
            for (String vs : titoli) {
                if (s1.contains(vs)) {
                    cnt = cnt + 1;
                }
            }

            valigiaET.setText(s1);
        }
    }


    /**
     * Formats msg_val with the count and the total, e.g. "3" and "33".
     */
    void refresh()
    {
        ((TextView)findViewById(R.id.infoDsp)).setText(String.format(getString(R.string.msg_val),String.valueOf(cnt),String.valueOf(maxcnt + 1)));
    }

    /**
     * Clears the field and the saved text (stored as "", not "-"), then zeroes and redisplays the
     * count.
     */
    void resetall () {
        valigiaET.setText("");
        MyUtil.setPrefs("valigiaItem","",this);
        cnt=0;
        refresh();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valigia);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        res = getResources();
        // clone gives the static fields their own copies of the resource arrays.
        titoli = res.getStringArray(R.array.titoli_iv).clone();
        descrizioni = res.getStringArray(R.array.descrizione_iv).clone();
        cnt = 0;
        maxcnt = titoli.length - 1;

        valigiaET = findViewById(R.id.valigiaEditView);
        valigiaGW = findViewById(R.id.valigiaGridView);


        // Must come after titoli and valigiaET are set; refresh also needs maxcnt.
        cntdata();
        refresh();

        for (int i = 0; i <= maxcnt; i++) {
            // Index i maps to drawable "itemval" + (i + 1), looked up by name; getIdentifier
            // returns 0 when no such drawable exists.
            itemimg[i]=res.getIdentifier("itemval" + (i + 1), "drawable", getPackageName());
         }


        valigiaGW.setAdapter(new valigiaAdapter(this, titoli, descrizioni, itemimg));
        valigiaGW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is identified by the title text shown in the tapped cell.
                String item = ((TextView) view.findViewById(R.id.articoloCB)).getText().toString();
                String valigiatext = valigiaET.getText().toString();
                // the trial version limits how many items can be packed
                if (cnt > 2)
                {
                    MyUtil.showToast(getString(R.string.thisisdemo),valigiaActivity.this);
                } else {
                    // Adding puts item plus "\n" in front of the text; removing deletes that same
                    // pair. For example, "Sock\nHat\n" becomes "Hat\n" when Sock is tapped. Either
                    // way the text is saved and cnt is adjusted by one.
                    if (!valigiatext.contains(item)) {
                        valigiatext = item + "\n" + valigiatext;
                        valigiaET.setText(valigiatext);
                        MyUtil.setPrefs("valigiaItem", valigiatext,valigiaActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.aggiunto_val) + "\n" + item.toUpperCase(), Toast.LENGTH_SHORT).show();
                        cnt = cnt + 1;
                    } else {
                        valigiatext = valigiatext.replace(item + "\n", "");
                        valigiaET.setText(valigiatext);
                        MyUtil.setPrefs("valigiaItem", valigiatext,valigiaActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.tolto_val) + "\n" + item.toUpperCase(), Toast.LENGTH_SHORT).show();
                        cnt = cnt - 1;
                    }
                    refresh();
                }
            }
        });

        // Shown every time the screen is created.
        myUtil.demoAlertShow(getString(R.string.doyoudownload),this);

    }

        @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_valigia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {
            // Both reset menu entries run the same reset; other items go to the superclass.
            case R.id.menuresetall_val:
            case R.id.menuresetall1_val:
                resetall();
                return true;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
