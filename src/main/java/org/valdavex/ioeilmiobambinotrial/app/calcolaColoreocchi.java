/*
 * Estimates eye-colour percentages from six colour choices made in groups of three radio buttons,
 * three groups per side. A button's content description fixes which co<n> ids form its group.
 * radioButtgest keeps one button per group checked, and getLiteral reads the checked one as a
 * letter. calcola_co builds one three-letter key per side and looks it up in vetProb. It then
 * combines the two sides' pair probabilities and shows the marrone, verde and blu percentages in
 * three text views.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * Ereditarietà del colore degli occhi
 */

public class calcolaColoreocchi extends AppCompatActivity {
    /**
     * Set in onCreate and used to resolve the "co<n>" view ids by name.
     */
    private Resources res;
    MyUtil myUtil = new MyUtil();

    /**
     * Each entry is a three-letter key followed by '#'-separated pair;probability items. For
     * example, "MBB#bv;0.75#bb;0.25" gives pair bv 0.75 and pair bb 0.25 for key MBB. A key not
     * listed here, such as BBM, makes calcola_co show the colorirec_co toast.
     */
    String[] vetProb={"MMM#mb;0.286#mv;0.286#mm;0.429",
                      "MMB#bv;0.8#bb;0.2",
                      "MMV#vb;0.8#vv;0.2",
                      "MBM#mb;0.667#mv;0.333",
                      "MBB#bv;0.75#bb;0.25",
                      "MBV#vb;0.857#vv;0.143",
                      "MVM#mb;0.333#mv;0.667",
                      "MVB#bv;0.857#bb;0.143",
                      "MVV#vb;0.75#vv;0.25",
                      "BMM#mb;0.667#mv;0.333",
                      "BMB#bv;0.75#bb;0.25",
                      "BMV#vb;0.857#vv;0.143",
                      "BBB#bv;0.667#bb;0.333",
                      "BBV#vb;0.889#vv;0.111",
                      "BVB#bv;0.833#bb;0.167",
                      "BVV#vb;0.833#vv;0.167",
                      "VMM#mb;0.333#mv;0.667",
                      "VMB#bv;0.857#bb;0.143",
                      "VMV#vb;0.75#vv;0.25",
                      "VBB#bv;0.833#bb;0.167",
                      "VBV#vb;0.833#vv;0.167",
                      "VVB#bv;0.889#bb;0.111",
                      "VVV#vb;0.667#vv;0.333"};

    /**
     * Returns the first entry whose first three characters equal the key. It returns an empty
     * string when none match, including when a group has nothing checked and the key is shorter
     * than three letters.
     */
    private String getProb(String padri){
        String Result="";
        for (int index=0;index<vetProb.length;index++)
        {
            String Prob1=vetProb[index].substring(0,3);
            if (Prob1.equals(padri))
            {
                Result=vetProb[index];
                break;
            }
        }
        return Result;
    }
    /**
     * The content description times three is the first index of the group, so description 5 covers
     * co15, co16 and co17. Offset 0, 1 or 2 of the checked button maps to M, V or B, and a group
     * with nothing checked gives an empty string.
     */
    private String getLiteral(RadioButton col){
        String colore="";
        int ndisplay=Integer.valueOf(col.getContentDescription().toString())*3;
        for (int index=ndisplay;index<ndisplay+3;index++)
        {
            int Id = res.getIdentifier("co" + index, "id", getPackageName());
            RadioButton lblRadio = (RadioButton) findViewById(Id);
            if (lblRadio.isChecked())
            {
                switch (index-ndisplay) {
                    case 0:
                        colore="M";
                        break;
                    case 1:
                        colore="V";
                        break;
                    case 2:
                        colore="B";
                        break;
                }
                break;
            }
        }
        return colore;
    }

    /**
     * Any pair containing m gives marrone, bb gives blu and vv gives verde; a mixed pair such as
     * bv or vb gives both verde and blu, and calcola_co splits its weight between them equally.
     */
    private String[] getColore(String probFiglio){
        String[] lstResult;
        if (probFiglio.contains("m"))
            lstResult=new String[]{"marrone"};
        else if (probFiglio.equals("bb"))
            lstResult=new String[]{"blu"};
        else if (probFiglio.equals("vv"))
            lstResult=new String[]{"verde"};
        else
            lstResult=new String[]{"verde","blu"};
        return lstResult;
    }

    /**
     * Checks the clicked button and unchecks the other two in its group of three, so exactly one
     * stays checked; it then calls demoAlertShow with the doyoudownload text.
     */
    public void radioButtgest(View v) {
        int ndisplay = Integer.valueOf(v.getContentDescription().toString()) * 3;
        int valId = v.getId();
        for (int index = ndisplay; index < ndisplay + 3; index++) {
            int Id = res.getIdentifier("co" + index, "id", getPackageName());
            RadioButton lblRadio = (RadioButton) findViewById(Id);
            lblRadio.setChecked(Id == valId);
        }
        myUtil.demoAlertShow(getString(R.string.doyoudownload),this);
    }

    public void calcola_co(View v) {
        float totaleProb;
        float probMarrone;
        float probVerde;
        float probBlu;
        String colorenonno;
        String coloregenitore;
        String colorenonna;
        String genitoriPadre;
        String genitoriMadre;
        String lstCoppieA;
        String lstCoppieB;
        String[] vetA;
        String[] vetB;
        String msg="";

        // co3, co0 and co15 only tell getLiteral which group to read, and the order of the three
        // calls fixes the letter order of the key.
        colorenonno=getLiteral((RadioButton) findViewById(R.id.co3));
        colorenonna=getLiteral((RadioButton) findViewById(R.id.co0));
        coloregenitore=getLiteral((RadioButton) findViewById(R.id.co15));
        genitoriPadre=colorenonno+colorenonna+coloregenitore;

        colorenonno=getLiteral((RadioButton) findViewById(R.id.co9));
        colorenonna=getLiteral((RadioButton) findViewById(R.id.co6));
        coloregenitore=getLiteral((RadioButton) findViewById(R.id.co12));
        genitoriMadre=colorenonno+colorenonna+coloregenitore;

        lstCoppieA = getProb(genitoriPadre);
        if (lstCoppieA.equals(""))
        {
            Toast.makeText(getApplicationContext(),getString(R.string.colorirec_co), Toast.LENGTH_LONG).show();
            return;
        }
        // Strips the key and its '#', leaving for example "bv;0.75#bb;0.25", which split then
        // breaks into pair;probability items.
        lstCoppieA = lstCoppieA.replace(genitoriPadre + "#", "");
        lstCoppieB = getProb(genitoriMadre);
        if (lstCoppieB.equals(""))
        {
            Toast.makeText(getApplicationContext(),getString(R.string.colorirec_co), Toast.LENGTH_LONG).show();
            return;
        }
        lstCoppieB = lstCoppieB.replace(genitoriMadre + "#", "");
        vetA=lstCoppieA.split("#");
        vetB=lstCoppieB.split("#");
        probMarrone=0;
        probVerde=0;
        probBlu=0;
        String coppiaA;
        String probCoppiaA;
        String coppiaB;
        String probCoppiaB;
        // Every pair from one side is combined with every pair from the other. Each of the four
        // letter combinations gets probA*probB/4, divided by the number of colours getColore
        // returns. Example: bv 0.75 with bb 0.25 gives 0.046875 per combination. The two bb
        // combinations add that to blu, and each vb adds 0.0234375 to both verde and blu.
        for (int i = 0;i< vetA.length; i++) {
            for (int j = 0;j< vetB.length; j++) {
                coppiaA=vetA[i].split(";")[0];
                probCoppiaA=vetA[i].split(";")[1];
                coppiaB=vetB[j].split(";")[0];
                probCoppiaB=vetB[j].split(";")[1];
                totaleProb=0;
                for (int a=0; a<2;a++)
                {
                    for (int b=0; b<2;b++)
                    {
                        String probFiglio=""+coppiaA.charAt(a)+coppiaB.charAt(b);
                        String colori[]=getColore(probFiglio);
                        float probCoppiaFiglio=(Float.valueOf(probCoppiaA)*Float.valueOf(probCoppiaB))/4;
                        probCoppiaFiglio=probCoppiaFiglio/colori.length;
                        msg=msg+"\n"+probCoppiaFiglio;
                        for (int colid = 0; colid < colori.length ; colid++) {
                            String colore = colori[colid];
                            if (colore.equals("blu"))
                                probBlu = probBlu + probCoppiaFiglio;
                            if (colore.equals("marrone"))
                                probMarrone = probMarrone + probCoppiaFiglio;
                            if (colore.equals("verde"))
                                probVerde = probVerde + probCoppiaFiglio;
                            totaleProb = totaleProb + probCoppiaFiglio;
                        }
                    }
                }
            }
        }
        // Each total is shown as a rounded percentage, e.g. 0.4375 becomes 44%.
        TextView t= (TextView) findViewById(R.id.textView12);
        t.setText(String.format ("%d%%", Math.round(probMarrone*100)));
        t= (TextView) findViewById(R.id.textView13);
        t.setText(String.format ("%d%%", Math.round(probVerde*100)));
        t= (TextView) findViewById(R.id.textView14);
        t.setText(String.format ("%d%%", Math.round(probBlu*100)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // res is fetched here because getLiteral and radioButtgest use it; both run only on clicks
        // after this layout is set.
        res = getResources();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calcola_coloreocchi);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
