/*
 * Holds one row of the archiviodocumenti table: id, folder, image file name, date value and note.
 * archiviooperations.parseSM fills it from a cursor. id and data start at -1 until set, and the
 * strings start empty.
 */
package org.valdavex.ioeilmiobambinotrial.app;

public class archiviodocumenti {

    long id=-1;
    int avvcorr=-1;
    private int data=-1;
    private String nomeimgfile="", note="", cartella="";

    private static final String AVV = "<AVV>";
    private static final String CHDND = "\u201D";
    private static final String CHND = "\n";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNomeImgFile() {
        return nomeimgfile;
    }

    public void setNomeImgfile(String nomeimgfile) {
        this.nomeimgfile = nomeimgfile;
    }

    public String getNote(){
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCartella() {
        return cartella;
    }

    public void setCartella(String cartella) {this.cartella = cartella;}

    /**
     * data holds the integer that parseSM reads from the data column, not formatted date text.
     */
    public int getData() {return data;}

    public void setData(int data) {this.data = data;}
}
