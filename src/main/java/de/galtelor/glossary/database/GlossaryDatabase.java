/*
 * Queries on the Entries table, made through the database field that DatabaseHelper provides.
 * getAllEntries lists each entry's ID and title in alphabetical order and leaves its cursor open
 * for the caller. getTitle and getSummaryAndContent read single fields by ID and close their
 * cursor before they return.
 */
package de.galtelor.glossary.database;

import android.content.Context;
import android.database.Cursor;

import de.sylarex.widget.DatabaseHelper;

public class GlossaryDatabase extends DatabaseHelper {

    public GlossaryDatabase(Context context, String dbName) {
        super(context, dbName);
    }

    // Umlauts and sharp s are replaced so that they sort like their base letters
    public Cursor getAllEntries() {
        // For example, "Über" becomes "Uber" in TitleNew and, with NOCASE, sorts among the titles
        // that start with U. The Title column itself is returned unchanged.
        return this.database.rawQuery(
          "SELECT ID,Title, REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE (`Title` ,'Ä','A'),'Ö','O'),'Ü','U'),'ä','a'),'ö','o'),'ü','u'),'ß','ss') AS TitleNew FROM Entries ORDER BY TitleNew COLLATE NOCASE ASC"
        , null);
    }

    /**
     * Returns {Summary, Content} in that order, the order in which DetailsFragment fills its
     * template.
     */
    public String[] getSummaryAndContent(int id) {
        String[] arr = new String[2];
        Cursor cur = this.database.rawQuery("SELECT Content,Summary FROM Entries WHERE ID == "+ id, null);
        // Columns are looked up by name, so the SELECT order (Content, Summary) does not decide
        // the order of the array.
        int contentIndex = cur.getColumnIndex("Content");
        int summaryIndex = cur.getColumnIndex("Summary");
        cur.moveToFirst();
        if (cur != null) {
            arr[0] = cur.getString(summaryIndex);
            arr[1] = cur.getString(contentIndex);
        }

        cur.close();
        return arr;
    }

    public String getTitle(int id) {
        Cursor cur = this.database.rawQuery("SELECT Title FROM Entries WHERE ID == "+ id, null);
        int titleIndex = cur.getColumnIndex("Title");
        cur.moveToFirst();
        String value = null;
        if (cur != null) {
            value = cur.getString(titleIndex);
        }
        cur.close();
        return value;
    }
}
