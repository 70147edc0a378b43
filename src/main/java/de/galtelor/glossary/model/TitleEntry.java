/*
 * Holds one entry's title together with its integer index.
 */
package de.galtelor.glossary.model;

public class TitleEntry {

    public String title = "";
    public int index = -1;

    public TitleEntry(String title, int index) {
        this.title = title;
        this.index = index;
    }
}
