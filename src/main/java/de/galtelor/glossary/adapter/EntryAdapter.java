/*
 * Binds one TitleEntry to a list row. The ViewElement base supplies the entry through getData()
 * and asks for the ve_entry layout. createViewHolder wraps the inflated view so that
 * bindViewHolder can copy the entry's title into its TextView.
 */
package de.galtelor.glossary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.galtelor.glossary.R;
import de.galtelor.glossary.model.TitleEntry;
import de.sylarex.widget.ViewElement;

public class EntryAdapter extends ViewElement<EntryAdapter.EntryViewHolder, TitleEntry> {

    @Override
    public int getLayoutId() {
        return R.layout.ve_entry;
    }

    @Override
    public EntryViewHolder createViewHolder(View v) {
        return new EntryViewHolder(v);
    }

    @Override
    public void bindViewHolder(EntryViewHolder holder) {
        holder.textView.setText(getData().title);
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public EntryViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    /**
     * Returns the same title shown in the row, so the element reads as its entry's title wherever
     * it is turned into a string.
     */
    @Override
    public String toString() {
        return getData().title;
    }
}
