/*
 * Lists folder names from an archiviooperations instance in a cursor-backed list. The helper is
 * opened in onCreate and closed in onDestroy. The list is reloaded in onResume and after each add
 * or delete, so folders changed on another screen show up on return. A tap passes the folder's
 * name to archivio_viewActivity under the ".cartella" extra, and a long tap asks for confirmation
 * before deleting that folder by name.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Archivio documenti: elenco delle cartelle. Un tocco apre la cartella, un tocco lungo la
 * cancella.
 */
public class archivioActivity extends AppCompatActivity {

    private archiviooperations ao;
    private ListView cartelleLV;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivio);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ao = new archiviooperations(this);
        ao.open();
        cartelleLV = (ListView) findViewById(R.id.cartelleLV);
        // Starts with no cursor, and onResume supplies the first one. The cursor needs a
        // "cartella" column, shown in text1, and the _id column that SimpleCursorAdapter requires.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"cartella"}, new int[]{android.R.id.text1}, 0);
        cartelleLV.setAdapter(adapter);
        cartelleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), archivio_viewActivity.class);
                intent.putExtra(getPackageName() + ".cartella", cartella(position));
                startActivity(intent);
            }
        });
        cartelleLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(archivioActivity.this)
                        .setMessage(getString(R.string.cancellacartella) + " " + cartella(position) + "?")
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // position is final so the dialog can use it later; the name is
                                // read from the cursor before the list is reloaded.
                                ao.deleteCartella(cartella(position));
                                mostraCartelle();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                // Returning true consumes the long tap, so the item click listener does not also
                // open the folder.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and any change made while another screen was in
        // front.
        mostraCartelle();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the open() call in onCreate.
        ao.close();
        super.onDestroy();
    }

    private String cartella(int position) {
        // CursorAdapter returns its cursor already moved to the requested row, so this reads that
        // row's folder name.
        Cursor c = (Cursor) cartelleLV.getItemAtPosition(position);
        return c.getString(c.getColumnIndex("cartella"));
    }

    private void mostraCartelle() {
        // chiude il cursore precedente
        adapter.changeCursor(ao.getAllSM(this));
    }

    // chiede il nome della nuova cartella
    public void nuovaCartella(View v) {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.nuovacartella)
                .setView(input)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Surrounding spaces are dropped, so a name made only of spaces reaches
                        // addAD as empty.
                        String nome = input.getText().toString().trim();
                        // senza nome addAD non inserisce nulla
                        ao.addAD(nome, "", "", "");
                        mostraCartelle();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
