/*
 * Builds the cells of the packing grid from three parallel arrays indexed by position: titles,
 * descriptions and drawable ids. getView inflates valigiaitem only when no view is recycled, then
 * fills it. getCount follows the titles array, while getItem and getItemId return null and 0, so
 * item data is read back from the cell views.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

public class valigiaAdapter extends BaseAdapter {

    private Context context;
    private final String[] atitoli;
    private final String[] adescrizioni;
    private final Integer[] img;
    static final int TITLECOLORON = Color.parseColor("#ff00ff00");
    static final int TITLECOLOROFF = Color.parseColor("#ffefe9ff");

    LayoutInflater inflater;
    private MyUtil myUtil=new MyUtil();


    /**
     * The arrays are kept as passed and must be at least as long as the titles array for every
     * filled position.
     */
    public valigiaAdapter(Context context, String[] titoli, String[] descrizioni, Integer[] immaginiurl) {

        this.context = context;
        this.atitoli = titoli;
        this.adescrizioni = descrizioni;
        this.img = immaginiurl;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {


       if (convertView == null) {
            // Inflated with no parent, so the row is not attached here.
            convertView = inflater.inflate(R.layout.valigiaitem, null);
        }

        // Only positions 0 to 32 are filled; any other position returns the view as inflated or
        // recycled.
        if (position >= 0 && position < 33 ) {
            View gridView = convertView;
            TextView checkBox = (TextView) gridView.findViewById(R.id.articoloCB);
            checkBox.setText(atitoli[position]);

            TextView tw = (TextView) gridView.findViewById(R.id.descrizioneTW);
            tw.setText(adescrizioni[position]);

            ImageView imageView = (ImageView)gridView.findViewById(R.id.icon);
            // img[position] holds the drawable id resolved by valigiaActivity.
            imageView.setImageResource(img[position]);


        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers read the title from the cell view.
        return null;
    }

    @Override
    public int getCount() {
        // Returns the number of item titles
        return atitoli.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
