/*
 * RecyclerView adapter over ViewElement objects, each supplying its own layout id, holder and
 * binding. items holds every element and filteredItems the shown ones; both are the same list
 * until ElementFilter replaces filteredItems, and every count, position and bind refers to
 * filteredItems. Layout ids double as view types, and viewTypeMap keeps one element per id so
 * onCreateViewHolder can ask it for a view. rebuildSections fills that map and the SectionIndexer
 * tables, running from reload or when getItemViewType meets an unknown id.
 */
package de.sylarex.widget;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import de.sylarex.util.BitUtil;
import de.sylarex.util.CrashLogger;
import de.sylarex.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimpleViewElementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, SectionIndexer
{
	private static final String TAG = "SimpleViewElementAdapter";
	
	/**
	 * Guards items while addElement appends and filterElements copies, and the table writes in
	 * rebuildSections.
	 */
	private final Object lock = new Object();
	
	/**
	 * Read only by addElement, to decide on a full refresh while a filter is active; refresh sets
	 * it back to true.
	 */
	private boolean notifyOnChange = true;
	
	private Filter filter = null;
	
	/**
	 * False: match the pattern anywhere in the name. True: match at the start of the name or of
	 * any space-separated word.
	 */
	private boolean filterByWord = false;
	
	private boolean selectedFlag = false;
	
	public boolean useAlignment = true;
	/**
	 * Bits OR'd into each element's padding on bind while useAlignment is true.
	 */
	private byte alignment = 0;
	
	private boolean paused = false;
	/**
	 * While false, every bind copies selectedFlag into the element's flag.
	 */
	private boolean bound = false;
	
	ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> items;
	ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> filteredItems;
	private OnElementBindListener listener;
	
	/**
	 * Layout id to the first element found with that layout.
	 */
	private Map<Integer, ViewElement<? extends RecyclerView.ViewHolder, ?>> viewTypeMap;
	
	/**
	 * Section elements in list order; null when there are none.
	 */
	private Object[] sections;
	/**
	 * Section index for each filtered position.
	 */
	private ArrayList<Integer> sectionForPosition;
	/**
	 * Filtered position at which each section starts.
	 */
	private ArrayList<Integer> sectionStarts;

	public SimpleViewElementAdapter()
	{
		this(new ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>>(), null);
	}

	@SuppressLint("UseSparseArrays")
	public SimpleViewElementAdapter(ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> items, OnElementBindListener listener)
	{
		CrashLogger.debug(TAG, "AndLib SimpleViewElementRecycleAdapter()");
		this.items = items;
		filteredItems = items;
		
		this.listener = listener;
		
		viewTypeMap = new HashMap<Integer, ViewElement<? extends RecyclerView.ViewHolder, ?>>();
		
		sections = null;
		sectionForPosition = null;
        sectionStarts = null;

		notifyDataSetChanged();
	}
	
	private void rebuildSections()
    {
        synchronized(lock)
        {
            viewTypeMap.clear();
        }
        
        // Local list that shadows the field; it is copied into the field as an array at the end.
        ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> sections = null;
        // The tables start empty, so nothing of an earlier rebuild stays and rows before the
        // first section get their entry too.
        this.sections = null;
        sectionForPosition = new ArrayList<Integer>();
        sectionStarts = new ArrayList<Integer>();
        int index = 0;
        // Counts filteredItems, so the tables follow the current filter.
        int count = this.getItemCount();
        for(int i = 0; i < count; i++)
        {
        	ViewElement<? extends RecyclerView.ViewHolder, ?> element = filteredItems.get(i);
            
            int type = element.getLayoutId();
            
            // The base getDefaultType returns 0, so only subclasses that return 1 act as sections;
            // the boxed constant is unboxed for the comparison.
            if(element.getDefaultType() == ViewElement.TYPE_SECTION)
            {
                if(sections == null)
                {
                    sections = new ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>>();
                }
                synchronized(lock)
                {
                    sections.add(element);
                    sectionStarts.add(i);
                }
                
                // Example: rows A, S1, B, S2, C with S1 and S2 as sections give sectionForPosition
                // 0, 0, 0, 1, 1 and sectionStarts 1, 3.
                index++;
            }
            
            // positions before the first section map to section 0
            sectionForPosition.add(index > 0 ? index - 1 : 0);
            
            // The first element per layout id is kept; later ones with the same layout do not
            // replace it.
            if(!viewTypeMap.containsKey(type))
            {
                synchronized(lock)
                {
                    viewTypeMap.put(type, element);
                }
            }
        }
        
        if(sections != null && sections.size() > 0)
        {
            this.sections = new Object[sections.size()];
            sections.toArray(this.sections);
        }
    }
	
	public int getSourceCount()
    {
		if(items == null) return 0;
        return items.size();
    }
	
	public ViewElement<? extends RecyclerView.ViewHolder, ?> getElement(int position)
	{
		if(filteredItems == null) return null;
		// No range check: position must be below getItemCount.
		return filteredItems.get(position);
	}
	
	/**
	 * pattern is expected in lower case, as ElementFilter supplies it. Each call starts from items
	 * rather than filteredItems, so filters never narrow one another.
	 */
	protected ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> filterElements(String pattern)
    {
        ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> filteredItems = new ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>>();
        ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>> source;
        // Runs on the filter's thread, so it reads a copy taken under the lock that addElement holds.
        synchronized(this.lock)
        {
            source = new ArrayList<ViewElement<? extends RecyclerView.ViewHolder, ?>>(this.items);
        }

        for(ViewElement<? extends RecyclerView.ViewHolder, ?> element : source)
        {
            // ViewElement.toString gives the data's text, or Object's form when data is null.
            String name = element.toString().toLowerCase();
            // Elements with an empty name and section elements are never matched.
            if(!StringHelper.isNullOrEmpty(name) && element.getDefaultType() != ViewElement.TYPE_SECTION)
            {
                if(!this.filterByWord)
                {
                    if(name.contains(pattern))
                    {
                        filteredItems.add(element);
                    }
                }
                else if(name.startsWith(pattern))
                {
                    filteredItems.add(element);
                }
                else
                {
                    String[] words = StringHelper.split(name, " ");
                    int i = 0;

                    for(int length = words != null ? words.length : 0; i < length; i++)
                    {
                        if(words[i].startsWith(pattern))
                        {
                            filteredItems.add(element);
                            break;
                        }
                    }
                }
            }
        }
        return filteredItems;
    }

	public boolean addElement(ViewElement<? extends RecyclerView.ViewHolder, ?> item)
	{
        boolean add = false;
        synchronized(this.lock)
        {
            // With a null items list nothing is added and no notification is sent.
            if(this.items != null)
            {
                this.items.add(item);
                add = true;
            }
        }
        if(add)
        {
            // The same list means no filter is active, so the new row is the last one shown; under
            // a filter it is not in filteredItems, so only a full refresh is sent.
            if(this.items == this.filteredItems)
            {
                notifyItemInserted(this.getItemCount() - 1);
            }
            else if(this.notifyOnChange)
            {
                notifyDataSetChanged();
            }
        }
        return add;
    }

	public int getFilteredCount()
    {
		if(filteredItems == null) return 0;
        return filteredItems.size();
    }

    public final void refresh()
    {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

	/**
	 * Rebuilds view types and section tables before the full refresh, since publishResults and
	 * addElement rebuild neither.
	 */
	public void reload()
	{
		rebuildSections();
		refresh();
	}

	@Override
	public Filter getFilter()
	{
		if(filter == null)
		{
			filter = new ElementFilter(this);
		}
		return filter;
	}
	
	@Override
	public int getItemCount()
	{
		return this.getFilteredCount();
	}
	
	public long getItemId(int position)
    {
		// The id is the position, so it follows the slot rather than the element.
		return position;
    }
	
	@Override
	public int getItemViewType(int position)
	{
		ViewElement<? extends RecyclerView.ViewHolder, ?> element = this.getElement(position);
		if(element != null)
		{
			int viewType = element.getLayoutId();
			// Elements added after the last rebuild may bring a new layout id; rebuilding ensures
			// onCreateViewHolder finds it in the map.
			if(!viewTypeMap.containsKey(viewType))
	        {
	            rebuildSections();
	        }
			return viewType;
		}
		return -1;
	}
	
	@Override
	public int getPositionForSection(int section)
	{
		if(sectionStarts != null && section < sectionStarts.size())
	    {
	        return sectionStarts.get(section);
	    }
	    // Past the last section this returns the last shown position, or -1 when nothing is shown.
	    return this.getFilteredCount() - 1;
	}
	
	@Override
	public int getSectionForPosition(int position)
	{
		if(sectionForPosition != null && position < sectionForPosition.size())
	    {
	        return sectionForPosition.get(position);
	    }
	    // Positions past the table fall back to section 0.
	    return 0;
	}
	
	@Override
	public Object[] getSections()
	{
		return sections;
	}
	
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Raw cast so bindViewHolder takes a plain ViewHolder. Since holders are created per
		// layout id, all elements sharing a layout must accept the same holder type.
		ViewElement<RecyclerView.ViewHolder, ?> element = (ViewElement)this.getElement(position);
		
        if(!this.bound)
        {
            element.setFlag(this.selectedFlag);
        }
        
        if(this.useAlignment)
        {
            // OR only adds bits, so alignment bits set on an earlier bind remain.
            element.padding = BitUtil.or(element.padding, this.alignment);
        }
        
        // The stored position takes part in ViewElement.equals and hashCode.
        element.setAdapterPosition(position);
        
        View view = holder.itemView;
        if(view != null)
        {
        	element.bindViewHolder(holder);
        	
        	if(listener != null)
        	{
        		this.listener.onElementBound(this, position, view);
        	}
        }
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// getItemViewType has put this layout id in the map; an absent id would make the call
		// below throw NullPointerException.
		ViewElement<? extends RecyclerView.ViewHolder, ?> element = viewTypeMap.get(viewType);
		
		return element.createViewHolder(element.createView(parent));
	}

	/**
	 * Called after each bind whose holder has an itemView.
	 */
	public interface OnElementBindListener
	{
		void onElementBound(SimpleViewElementAdapter adapter, int position, View view);
	}
}
