package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.util.ArrayList;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Activity per calcolo del peso
 */
public class calcola_peso extends AppCompatActivity {
    //(opzionale) utilizzato per ottenere il CR
    String nl = System.getProperty("line.separator");
    MyUtil myUtil = new MyUtil();
    //oggetti activity
    Context context;
    RelativeLayout graphRL;
    //oggetto grafico
    GraphView graph;
    //l'andamento del peso alle varie settimane
    ArrayList<Double> pesi_al;
    //lo spinner x la selezione del mese di gravidanza (ultima sett misurata)
    Spinner monthSP;
    //in che mese di gravidanza si trova la mamma
    int currmese;

    /**
     * Calcola il BMI e i pesi consigliati in gravidanza
     */
    public void calcola(View v) {

        boolean avanti = true;
        int categoria = 1;
        double calorie = 0;
        double caloriemax = 0;
        double pesoMamma;
        double altezzaMamma;
        // Spinner position 0..8 maps to pregnancy month 1..9.
        double mid = monthSP.getSelectedItemPosition() + 1;//id+1 mese in cui si trova
        String prefstr;

        //prendi il valore di altezza
        try {
            prefstr = ((EditText)  findViewById(R.id.altmamma_editText)).getText().toString();
            // An empty or non-numeric field, including one with a decimal comma, throws here. The
            // message is shown and the method returns, so height is validated before weight is
            // even read.
            altezzaMamma = Double.valueOf(prefstr);
            //se e' valido salva nelle preferences
            MyUtil.setPrefs("altezzamamma", prefstr, context);
        } catch (NumberFormatException f) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_valorealtezza), Toast.LENGTH_LONG).show();
            return;
        }

        //prendi il valore di peso
        try {
            prefstr = ((EditText) findViewById(R.id.peso_editText)).getText().toString();
            pesoMamma = Double.valueOf(prefstr);
            //se e' valido salva nelle preferences
            MyUtil.setPrefs("pesomamma", prefstr, context);
        } catch (NumberFormatException f) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_pesononvalido), Toast.LENGTH_LONG).show();
            return;
        }

        //peso ideale
        double idealpw;
        // Height is typed in centimetres. The ideal weight is 1.4 times the cube of the height in
        // decimetres, divided by 100. Example: 169 cm gives 16.9^3 = 4826.809, times 1.4 over 100
        // = 67.575, truncated to 67.57 kg.
        idealpw = (1.4 * ((altezzaMamma / 10) * (altezzaMamma / 10) * (altezzaMamma / 10))) / 100;
        //tronca ai due decimali
        idealpw = Math.floor(idealpw * 100) / 100;//al max 2 decimali
        //tasforma in metri x il calcolo
        altezzaMamma = altezzaMamma / 100;

        // controllo limiti di peso
        if (pesoMamma < 30 || pesoMamma > 160) {
            //visualizza
            Toast.makeText(getApplicationContext(), getString(R.string.err_pesodeve), Toast.LENGTH_LONG).show();
            avanti = false;
        }
        //controllo limiti di altezza
        if (altezzaMamma < 1.2 || altezzaMamma > 2.1) {
            //visualizza
            Toast.makeText(getApplicationContext(), getString(R.string.err_altezzadeve), Toast.LENGTH_LONG).show();
            avanti = false;
        }

        //calcola il risultato
        double risultato = pesoMamma / (altezzaMamma * altezzaMamma);
        //troncia alla seconda cifra decimale
        risultato = (risultato * 100);//trasforma x il troncamento
        try {
            risultato = Math.floor(risultato);
            //re-trasforma la quantità
            risultato = risultato / 100;
        } catch (NumberFormatException numE) {
            avanti = false;
            Toast.makeText(getApplicationContext(), getString(R.string.err_generale), Toast.LENGTH_LONG).show();
        }

        if (avanti) {
            //prepara la stringa del risultato
            String ristxt;
            ristxt = "B.M.I. (Body Mass Index): " + (risultato) + nl;


            //testo e calorie in base alla fascia di BMI
            if (risultato < 16) {
                ristxt += getString(R.string.bmi1);
                calorie = pesoMamma * 32;
                caloriemax = pesoMamma * 41;
            } else if (risultato >= 16 && risultato <= 18) {
                ristxt += getString(R.string.bmi2);
                categoria = 2;
                calorie = pesoMamma * 31;
                caloriemax = pesoMamma * 40;
            } else if (risultato > 18 && risultato <= 20) {
                ristxt += getString(R.string.bmi3);
                categoria = 3;
                calorie = pesoMamma * 29;
                caloriemax = pesoMamma * 38;
            } else if (risultato > 20 && risultato <= 21) {
                ristxt += getString(R.string.bmi4);
                categoria = 4;
                calorie = pesoMamma * 28;
                caloriemax = pesoMamma * 35;
            } else if (risultato > 21 && risultato <= 25) {
                ristxt += getString(R.string.bmi5);
                categoria = 5;
                calorie = pesoMamma * 26;
                caloriemax = pesoMamma * 31;
            } else if (risultato > 25 && risultato <= 27) {
                ristxt += getString(R.string.bmi6);
                categoria = 6;
                calorie = pesoMamma * 25;
                caloriemax = pesoMamma * 29;
            } else if (risultato > 27 && risultato <= 30) {
                ristxt += getString(R.string.bmi7);
                categoria = 7;
                calorie = pesoMamma * 22;
                caloriemax = pesoMamma * 25;
            } else if (risultato > 30 && risultato <= 38) {
                ristxt += getString(R.string.bmi8);
                categoria = 8;
                calorie = pesoMamma * 21;
                caloriemax = pesoMamma * 24;
            } else if (risultato > 38) {
                ristxt += getString(R.string.bmi9);
                categoria = 9;
                calorie = pesoMamma * 20;
                caloriemax = pesoMamma * 23;
            }

            //variabili per calcolare i pesi in gravidanza
            double payloadmin = 0;
            double payloadmax = 0;
            //se il BMI e' sotto i 18
            if (risultato < 18) {
                payloadmin = mid * 1.3;
                payloadmax = mid * 1.54;
            } else if (risultato >= 18 && risultato <= 20) {
                payloadmin = mid * 1.0;
                payloadmax = mid * 1.3;
            } else if (risultato > 20 && risultato <= 23) {
                payloadmin = mid * 0.8;
                payloadmax = mid * 1.2;
            } else if (risultato > 23) {
                payloadmin = mid * 0.65;
                payloadmax = mid * 0.85;
            }

            //fai vedere le informazioni
            ristxt += nl;
            ristxt += getString(R.string.pesoideale) + " " + idealpw + " Kg" + nl;
            // Both terms are rounded to hundredths before adding, so the sum prints without float
            // noise. Example: 7100 + 195 over 100 gives 72.95 kg.
            ristxt += getString(R.string.pesominimo) + " " + ((Math.round(pesoMamma * 100) + Math.round(payloadmin * 100)) / 100.00) + " Kg" + nl;
            ristxt += getString(R.string.pesomassimo) + " " + ((Math.round(pesoMamma * 100) + Math.round(payloadmax * 100)) / 100.00) + " Kg" + nl;

            ristxt += getString(R.string.apportoconsigliato);

            //sostituisci i valori delle calorie, rimpiazza l'a capo
            ristxt = ristxt.replace("\n", nl);//useremo variabile CR
            ristxt = ristxt.replace("*calmin", Double.toString(calorie));
            ristxt = ristxt.replace("*calmax", Double.toString(caloriemax));

            TextView tv = findViewById(R.id.ris_textView);
            tv.setText(ristxt);

            //visualizza icona
            ImageView myIV = findViewById(R.id.bim_imageView);

            //visualizza quella corrispondente
            int resid = getResources().getIdentifier("bim" + categoria, "drawable", getApplicationContext().getPackageName());
            myIV.setImageResource(resid);
            findViewById(R.id.bim_imageView).setVisibility(View.VISIBLE);

            //se la trial non e' finita allora grafico
            if (!myUtil.istrialend(context))
                visualizzaGrafico(pesoMamma, risultato);
        }
    }

    /**
     * Quale e' il peso minimo possibile
     *
     * @param pesoMamma peso della mamma
     * @param BMI       indice IMC
     * @return peso minimo in kg
     */
    private double pesominimo(double pesoMamma, double BMI, double mid) {
        //variabili per calcolare i pesi in gravidanza
        double payloadmin = 0;
        //se il BMI e' sotto i 18
        if (BMI < 18) {
            payloadmin = mid * 1.3;
        } else if (BMI >= 18 && BMI <= 20) {
            payloadmin = mid * 1.0;
        } else if (BMI > 20 && BMI <= 23) {
            payloadmin = mid * 0.8;
        } else if (BMI > 23) {
            payloadmin = mid * 0.65;
        }
        //ritorna il peso minimo possibile
        return ((Math.round(pesoMamma * 100) + Math.round(payloadmin * 100)) / 100.00);
    }

    /**
     * Quale e' il peso massimo ideale
     *
     * @param pesoMamma peso della mamma
     * @param BMI       indice IMC
     * @return peso massimo in kg
     */
    private double pesomassimo(double pesoMamma, double BMI, double mid) {
        //variabili per calcolare i pesi in gravidanza
        double payloadmax = 0;
        //se il BMI e' sotto i 18
        if (BMI < 18) {
            payloadmax = mid * 1.54;
        } else if (BMI >= 18 && BMI <= 20) {
            payloadmax = mid * 1.3;
        } else if (BMI > 20 && BMI <= 23) {
            payloadmax = mid * 1.2;
        } else if (BMI > 23) {
            payloadmax = mid * 0.85;
        }
        //ritorna il peso massimo possibile
        return ((Math.round(pesoMamma * 100) + Math.round(payloadmax * 100)) / 100.00);
    }

    /**
     * Presenta il grafico usando graphview
     *
     * @param pesoMamma peso della mamma
     * @param BMI       indice IMC
     */
    private boolean visualizzaGrafico(double pesoMamma, double BMI) {
        // Builds three series: minimum bars per month, maximum bars, and recorded weights as
        // points. Always returns true; a failure is only logged.
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(); // n data points
        BarGraphSeries<DataPoint> series1 = new BarGraphSeries<>(); // n data points
        PointsGraphSeries<DataPoint> series2 = new PointsGraphSeries<>(); // n data points
        //nascondi la rlLayoutgraph
        graphRL.setVisibility(View.GONE);
        // The container is hidden first and shown again only after the whole build succeeds, so
        // any exception leaves the graph hidden.
        graph.removeAllSeries(); //CLEAR
        // 1000 is only a starting value; month 0 overwrites minvalue before any comparison.
        double minvalue = 1000, maxvalue = 0;
        try {
            // Months 0..9 plus the closing point at 10 give exactly 11 points in series, matching
            // the limit of 11 passed to every appendData. Months up to currmese also plot the
            // weight recorded at week MyUtil.calcSett(i), read from pesi_al at that week minus
            // one. Zero entries count as not recorded and are skipped.
            for (int i = 0; i <= 9; i++) {
                //se e' la 0 usa il peso prima della gravidanza
                if (i == 0) {
                    //cosi' calcola il peso teoricamente ideale prima del 1 mese (0)
                    double minweight = pesominimo(pesoMamma, BMI, 1); //somma di un mese
                    //se il peso della mamma e' piu' piccolo, allora consideriamo quello
                    minvalue = minweight;
                    // The month 0 bar is the one-month minimum, capped at the current weight.
                    if (minweight > pesoMamma) {
                        minweight = pesoMamma;
                        minvalue = pesoMamma;
                    }
                    //costruisci la bar
                    series.appendData(new DataPoint(0, minweight), false, 11);
                    //carica il peso
                    double value = Double.valueOf(MyUtil.loadPrefs("pesomamma", context));
                    // Because of the else-if, a value that lowers minvalue never updates maxvalue.
                    if (value < minvalue) minvalue = value;
                        //se e' piu grosso del max
                    else if (value > maxvalue) maxvalue = value;
                } else {
                    //minimo aspettato del peso
                    double minweight = pesominimo(pesoMamma, BMI, i);
                    //massimo aspettato del peso
                    double maxweight = pesomassimo(pesoMamma, BMI, i);
                    //se supera il valore minore conservalo x grafico
                    if (minweight < minvalue) minvalue = minweight;
                    //se supera quello maggiore
                    if (maxweight > maxvalue) maxvalue = maxweight;
                    //aggiungi un dato al min
                    series.appendData(new DataPoint(i, minweight), false, 11);
                    //aggiungi all'altra series
                    series1.appendData(new DataPoint(i, maxweight), false, 11);
                    //se e' fino al mese corrente
                    if (i <= currmese) {
                        //piazza il dato della settimana corrispondente
                        double rilievo = pesi_al.get(MyUtil.calcSett(i) - 1);
                        //se il rilievo e' diverso da zero
                        if (rilievo != 0) {
                            //allora costruisci la curva
                            series2.appendData(new DataPoint(i, rilievo), false, 11);
                            //se la registrazione val. piu' piccolo di questo
                            if (rilievo < minvalue) minvalue = rilievo;
                            else if (rilievo > maxvalue) maxvalue = rilievo;
                        }
                    }

                }
            }
            //chiude la serie del minimo al mese 10
            series.appendData(new DataPoint(10, minvalue), false, 11);
            // Colours below are ARGB with full alpha.
            graph.addSeries(series);//AGGIUNGI AL GRAFICO
            graph.addSeries(series1);//AGGIUNGI AL GRAFICO
            graph.addSeries(series2);//AGGIUNGI AL GRAFICO
            series.setColor(0xFF00FF00);//verde
            series1.setColor(0xFF00FFFF);//TURCHESE
            series2.setColor(0xFFFF0000);//ROSSO
            series.setSpacing(20);
            series1.setSpacing(20);
            series2.setSize(10);
            series.setTitle("min");
            series1.setTitle("max");
            series2.setTitle("now");


            //limiti manuali degli assi
            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setYAxisBoundsManual(true);
            // Only months 1 to 6 are visible at first; the scrolling enabled below reaches the
            // rest. The Y bounds are the extremes gathered in the loop.
            graph.getViewport().setMinX(1);
            graph.getViewport().setMaxX(6);
            graph.getViewport().setMinY(minvalue);
            graph.getViewport().setMaxY(maxvalue);
            //aggiorna il grafico
            graph.onDataChanged(false, false);
            //rende il grafico scollabile
            graph.getViewport().setScrollable(true);
            //abilita la legenda
            graph.getLegendRenderer().setVisible(true);
            graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.BOTTOM);

            //lo fa diventando visibile
            graphRL.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(getString(R.string.app_name),e.getMessage());
        }
        return true;
    }


    /**
     * Visualizza l'avviso della versione demo
     *
     * @param view view di riferimento x settare avviso
     */
    public void settimaneDialog_click(View view) {
        MyUtil.showToast(R.string.thisisdemo, context);
    }

    /**
     * Create della activity
     *
     * @param savedInstanceState bundle delle impostazioni iniziali
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is set before anything else because loadPrefs receives it.
        context = this;
        //carica prefs
        String altezzam = MyUtil.loadPrefs("altezzamamma", context);
        String pesom = MyUtil.loadPrefs("pesomamma", context);
        String sweeks = MyUtil.loadPrefs("sweeks", context);
        String sdays = MyUtil.loadPrefs("sdays", context);
        pesi_al = myUtil.getListapesi(context);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calcola_peso);
        //ACTIONBAR
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //modifica campi
        ((TextView) findViewById(R.id.ris_textView)).setText("---");
        //se non esiste usa valori predefiniti
        if (altezzam.equals("-")) altezzam = "169";
        ((EditText) findViewById(R.id.altmamma_editText)).setText(altezzam);
        // "-" marks a missing preference. The defaults are 169 cm and 71 kg.
        if (pesom.equals("-")) pesom = "71";
        ((EditText) findViewById(R.id.peso_editText)).setText(pesom);
        //non visualizzare come default x bim img
        findViewById(R.id.bim_imageView).setVisibility(View.GONE);

        //inizializzazioni del grafico
        graphRL = (RelativeLayout) findViewById(R.id.graphRL);
        graph = (GraphView) findViewById(R.id.graph);

        //prendo il riferimento al monthsp
        monthSP = (Spinner) findViewById(R.id.monthSP);
        // Nine entries for months 1..9, so index = month - 1.
        String[] s = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinnermedium, s);
        // Apply the adapter to the spinner
        monthSP.setAdapter(adapter);

        // Any month other than the third (index 2) opens the download prompt and jumps back to
        // index 2. That reselection calls this listener again with pos 2, which does nothing. The
        // same happens to the selection made at the end of onCreate.
        monthSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                //se e' diverso dalla terza voce
                if (pos != 2) {
                    //chiedi se vuole scaricare l'applicazione
                    myUtil.demoAlertShow(getString(R.string.doyoudownload), calcola_peso.this);
                    //allora torna al terzo mese
                    monthSP.setSelection(2);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        //se ha i dati

        if (!sweeks.equals("-") && !sdays.equals("-")) {
            //calcola il mese
            int settimane = Integer.valueOf(sweeks);
            // calcMese returns a 1-based month. Subtracting one gives the spinner index, floored
            // at 0.
            int giorni = Integer.valueOf(sdays);
            //setta l'appropriato indice
            currmese = myUtil.calcMese(settimane, giorni);
            int mese = currmese - 1;
            //non meno del primo mese
            monthSP.setSelection((mese < 0) ? 0 : mese);
        } else {
            //resetta a 1
            monthSP.setSelection(0);
        }
    }

}
