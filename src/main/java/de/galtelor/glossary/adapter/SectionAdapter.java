/*
 * Shows a String as a section header row. The ViewElement base inflates ve_section,
 * createViewHolder wraps the view, and bindViewHolder writes getData() into its TextView.
 */
package de.galtelor.glossary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.galtelor.glossary.R;
import de.sylarex.widget.ViewElement;

public class SectionAdapter extends ViewElement<SectionAdapter.SectionViewHolder, String> {

    @Override
    public int getLayoutId() {
        return R.layout.ve_section;
    }

    @Override
    public SectionViewHolder createViewHolder(View v) {
        return new SectionViewHolder(v);
    }

    @Override
    public void bindViewHolder(SectionViewHolder holder) {
        holder.textView.setText(getData());
    }

    /**
     * Both getType and getDefaultType return TYPE_SECTION, so this element is always reported as a
     * section row, while EntryAdapter keeps the type it inherits.
     */
    @Override
    public byte getType() {
        return getDefaultType();
    }

    @Override
    protected byte getDefaultType() {
        return TYPE_SECTION;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public SectionViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.textView);
        }
    }
}
