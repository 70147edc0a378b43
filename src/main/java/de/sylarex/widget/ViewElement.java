/*
 * Base for one list row: subclasses supply the layout id, create the holder and bind it, while the
 * base keeps data, flags, padding and positions. createView inflates the layout into the parent,
 * and toString gives the data's text, which SimpleViewElementAdapter filters on. equals and
 * hashCode cover every kept field, including the adapter position set on each bind, so one element
 * bound at another position no longer equals or hashes like a copy bound at the old one.
 */
package de.sylarex.widget;

import android.view.View;
import android.view.ViewGroup;

import de.sylarex.util.BitUtil;
import de.sylarex.util.ViewHelper;

public abstract class ViewElement<T, V>
{
	protected final String className = getClass().getSimpleName();
	  
    /**
     * Boxed values; comparing one with the byte from getDefaultType unboxes it.
     */
    public static final Byte TYPE_NORMAL = 0;
    public static final Byte TYPE_SECTION = 1;
    public static final Byte TYPE_FOOTER = 2;
    
    protected byte padding = 0;
    protected byte type = -1;
    /**
     * Starts with 0x1, the bit isSelectable tests, so elements begin selectable; setFlag works on
     * bit 0x2.
     */
    private byte flags = 0x1;
    private int groupId = -1;
    private int sectionPosition = -1;
    private int adapterPosition = -1;
    public V data;

    public View createView(ViewGroup parent)
    {
        return ViewHelper.inflateView(parent.getContext(), getLayoutId(), parent);
    }

    abstract public void bindViewHolder(T holder);

    abstract public int getLayoutId();

    abstract public T createViewHolder(View view);

    public byte getType()
    {
        return this.type;
    }

    /**
     * 0 matches TYPE_NORMAL; a subclass returns 1 to be treated as a section by the adapter.
     */
    protected byte getDefaultType()
    {
        return 0;
    }

    public ViewElement<T, V> setData(V data)
    {
        this.data = data;
        return this;
    }
    
    public V getData()
    {
    	return this.data;
    }

    public ViewElement<T, V> setFlag(boolean flag)
    {
        this.flags = BitUtil.select(flag, this.flags, (byte)0x2);
        return this;
    }
    
    public boolean isSelectable()
    {
        return BitUtil.hasFlags(this.flags, (byte)0x1);
    }
    
    final void setAdapterPosition(int position)
    {
    	adapterPosition = position;
    }

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		
        if (obj == null) return false;
        
        if (getClass() != obj.getClass()) return false;
        
        ViewElement other = (ViewElement)obj;
        if(padding != other.padding) return false;
        
        if(sectionPosition != other.sectionPosition) return false;
        
        if(adapterPosition != other.adapterPosition) return false;
        
        if(type != other.type) return false;
        
        if(data == null)
        {
            if(other.data != null) return false;
        }
        else if(!data.equals(other.data))
        {
        	return false;
        }
        
        if (this.flags != other.flags) return false;

        return this.groupId == other.groupId;
	}
    
	@Override public int hashCode()
	{
		// Folds the same fields equals compares, in turn, with factor 31, starting from 31 plus
		// padding.
		int result = 31 + padding;
		result = 31 * result + sectionPosition;
		result = 31 * result + adapterPosition;
		result = 31 * result + type;
		result = 31 * result + (data == null ? 0 : data.hashCode());
		result = 31 * result + flags;
		result = 31 * result + groupId;
		
		return result;
	}

	@Override
	public String toString()
	{
		if(data != null)
		{
			return data.toString();
		}
		return super.toString();
	}
}
