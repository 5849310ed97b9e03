package org.valdavex.ioeilmiobambinotrial.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class cercanomeActivity extends AppCompatActivity {

    MyUtil myUtil = new MyUtil();

    //quando clicca una maschiolina
    public void click_nomiMaschio(View c) {
        ((RadioButton) findViewById(R.id.radioButton2)).setChecked(!((RadioButton) c).isChecked());
    }

    //quando clicca una femminuccia
    public void click_nomiFemmina(View c) {
        ((RadioButton) findViewById(R.id.radioButton)).setChecked(!((RadioButton) c).isChecked());
    }

    //Per  la visualizzazione di N nomi mischiati in base alla lettera del alfabeto usato manualmente
    public void cercanomemanuale(View v) {
        //prendi l'array con i nomi maschili
        String[] myArrayList;
        //in base a quale checked
        if (((RadioButton) findViewById(R.id.radioButton)).isChecked()) {
            // radioButton selects nomim_cn; otherwise nomif_cn is used.
            myArrayList = getResources().getStringArray(R.array.nomim_cn);
        } else {
            myArrayList = getResources().getStringArray(R.array.nomif_cn);
        }
        String lett = ((Button) v).getText().toString();
        //trasforma in char la lettera
        char ch1 = lett.charAt(0);
        //sottrai il valore della 'A'
        int diff = ch1 - 'A';
        //se la lettera e' oltre la 'C'
        if (diff > 2) {
            //funcion feature non attiva nella demo
            MyUtil.showToast(getString(R.string.thisisdemo), this);
        } else if (diff < 0 || diff >= myArrayList.length) {
            ((TextView) findViewById(R.id.risultatotv_rn)).setText("---");
        } else {
            ((TextView) findViewById(R.id.risultatotv_rn)).setText(myArrayList[diff].replace(",", ", "));
        }
    }

    /**
     * Scores every name in the chosen list against the first, middle and last letters of both
     * input names, one point each, from 0 to 6. Returns null if either trimmed name has fewer than
     * 4 characters. Otherwise it returns the names scoring at least punt joined by ", ", headed by
     * the best-scoring rejected name.
     */
    public String cercanome(int punt, String np, String nm) {
        //prendi l'array con i nomi maschili
        String[] myArrayList;
        //in base a quale checked
        if (((RadioButton) findViewById(R.id.radioButton)).isChecked()) {
            myArrayList = getResources().getStringArray(R.array.nomim_cn);
        } else {
            myArrayList = getResources().getStringArray(R.array.nomif_cn);
        }
        //nome precedente
        String nome = "";
        //risultato
        String risultato = "";
        //punteggio migliore tra i nomi scartati
        int ip = 0;
        //trasforma l'np in maiuscolo
        np = np.trim().toUpperCase();
        //trasforma l'nm in maiuscolo
        nm = nm.trim().toUpperCase();
        //se entrambi sono vuoti
        if (np.equals("") && nm.equals("")) {
            //ferma l'operazione e assegna null
            return null;
        } else if (np.length() < 4 || nm.length() < 4) {
            //nomi troppo corti
            return null;
        } else {
            //primo, centrale e ultimo carattere del primo nome
            String pc1 = np.substring(0, 1);
            // The middle character is at index length/2: "MARIO" gives R and "LUCA" gives C.
            String pc2 = np.substring(np.length() / 2, np.length() / 2 + 1);
            String pc3 = np.substring(np.length() - 1, np.length());
            //primo, centrale e ultimo carattere del secondo nome
            String mc1 = nm.substring(0, 1);
            String mc2 = nm.substring(nm.length() / 2, nm.length() / 2 + 1);
            String mc3 = nm.substring((nm.length() - 1), nm.length());
            // presi i caratteri procedi a criblare a lettere
            //cicla le lettere
            for (String s : myArrayList) {
                //single_name
                String[] singlename = s.split(",");
                //cicla ogni singolo nome e confrontalo con l'altro

                for (String single : singlename) {
                    // contains is case-sensitive against upper-cased letters, so list entries only
                    // match when written in the same case. A letter found in both input names
                    // scores twice.
                    int punteggio = 0;
                    //prima alfa
                    if (single.contains(pc1)) punteggio++;
                    if (single.contains(pc2)) punteggio++;
                    if (single.contains(pc3)) punteggio++;
                    if (single.contains(mc1)) punteggio++;
                    if (single.contains(mc2)) punteggio++;
                    if (single.contains(mc3)) punteggio++;
                    //se il punteggio e' >= quello passato ->true
                    if (punteggio >= punt) {
                        //allora aggiungi
                        if (!risultato.equals("")) risultato += ", ";
                        risultato += single;
                    } else if (ip <= punteggio) {
                        ip = punteggio;
                        nome = single;
                    }
                }
            }
            //in testa mette il nome scartato piu' vicino
            if (!risultato.equals("")) {
                risultato = ", " + risultato;
            }
            risultato = nome + risultato;
        }
        return risultato;
    }

    public void cercanomeauto(View v) {
        //funcion feature non attiva nella demo
        MyUtil.showToast(getString(R.string.thisisdemo), this);
    }

    /**
     * Al clic dell'invio della segnalazione questa funzione viene inviata
     */
    private void invianome() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The input filter limits names to 20 characters.
        int maxLength = 20;

        // Voce dove si inserisce il nome
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        input.setHint(getText(R.string.menusegnala_rn));

        InputFilter[] FilterArray = {new InputFilter.LengthFilter(maxLength)};
        input.setFilters(FilterArray);

        builder.setTitle(this.getTitle().toString());
        builder.setView(input)
                // Add action buttons
                .setPositiveButton(R.string.invabutton_rn, new DialogInterface.OnClickListener() {
                    //action listener clicking success
                    public void onClick(DialogInterface dialog, int id) {
                        //nascondi la tastiera
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        String testo = input.getText().toString();
                        try {
                            // Success only when the reply starts with "y". Any exception,
                            // including one from an empty or null reply, shows the connection
                            // error.
                            if (myUtil.sendEmail("nome", testo, cercanomeActivity.this).substring(0, 1).equals("y")) {
                                //ok
                                MyUtil.showToast(R.string.segnalazioneok_rn, cercanomeActivity.this);
                            } else {
                                //err
                                MyUtil.showToast(R.string.errconnessione, cercanomeActivity.this);
                            }
                        } catch (Exception e) {
                            //err
                            MyUtil.showToast(R.string.errconnessione, cercanomeActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancellabutton_rn, new DialogInterface.OnClickListener() {
                    //action listener clicking cancel
                    public void onClick(DialogInterface dialog, int id) {
                        //chiudi dialog
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cercanome);
        //toolbar avviso
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cercanome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.menureset) {
            //azzera il risultato
            ((TextView) findViewById(R.id.risultatotv_rn)).setText("---");
            return true;
        } else if (id == R.id.menusegnala) {
            //funcion feature non attiva nella demo
            Toast.makeText(getApplicationContext(), getString(R.string.funznonattiva), Toast.LENGTH_LONG).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
