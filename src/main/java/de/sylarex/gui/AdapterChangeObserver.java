package de.sylarex.gui;

import android.support.v7.widget.RecyclerView;

// ############################################################################################################

/**
 * To get notified for changes we use a {@link RecyclerView.AdapterDataObserver} to implement the methods for the
 * {@link AdvancedRecyclerView advanced recycler view}.
 */

final class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

    /** An inner reference of the advanced recycler view object */
    private AdvancedRecyclerView recyclerView;

    // #########################################################################################################

    /**
     * Adapter change observer constructor.
     *
     * @param recyclerView Recycler view to get notified for on data changes.
     */
    AdapterChangeObserver(final AdvancedRecyclerView recyclerView) {
        // super
        super();

        // set members
        this.recyclerView = recyclerView;
    }

    /**
     * Every notification rebuilds the section state of the whole adapter, and the ranges passed in
     * are ignored. onItemRangeChanged and onItemRangeMoved are not overridden, so those
     * notifications leave the sections and the empty view unchanged.
     */
    @Override
    public final void onChanged() {
        recyclerView.updateSections();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateSections();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateSections();
    }
}
