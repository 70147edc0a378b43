/*
 * Filters the adapter's elements off the main thread and hands the result back on it. A null or
 * empty constraint restores the full items list; any other text is lower-cased and passed to
 * filterElements. publishResults installs the list as filteredItems, then tells the RecyclerView
 * to redraw.
 */
package de.sylarex.widget;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import java.util.ArrayList;

final class ElementFilter extends Filter
{
	private SimpleViewElementAdapter adapter;
	
	ElementFilter(SimpleViewElementAdapter adapter)
	{
		this.adapter = adapter;
	}

	protected final FilterResults performFiltering(CharSequence constraint)
	{
		ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> filteredList;
		if(constraint == null || constraint.length() == 0)
		{
			filteredList = this.adapter.items;
		}
		else
		{
			// filterElements lower-cases each name too, so matching ignores case.
			constraint = constraint.toString().toLowerCase();

			filteredList = this.adapter.filterElements((String)constraint);
		}
		
		FilterResults result = new FilterResults();
		result.values = filteredList;
		result.count = filteredList != null ? filteredList.size() : 0;
		
		return result;
	}

	protected final void publishResults(CharSequence constraint, FilterResults results)
	{
		adapter.filteredItems = (ArrayList)results.values;
		if(results.count <= 0)
		{
			this.adapter.notifyItemRangeRemoved(0, this.adapter.getItemCount());
		}
		
		this.adapter.notifyDataSetChanged();
	}
}
