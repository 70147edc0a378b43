/*
 * Ordered list of key-value pairs. add always appends, so duplicate keys can coexist, while put
 * overwrites the first matching entry or appends. Lookups scan from the start, return the first
 * match or null, and call equals on each stored key, so stored keys must not be null.
 */
package de.sylarex.widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyValueList<K, V>
{
	protected final String className = getClass().getSimpleName();
	
	private List<Pair<K, V>> entries;

	public KeyValueList()
	{
		this.entries = new ArrayList<Pair<K, V>>();
	}

	public KeyValueList<K, V> add(K key, V value)
	{
		this.entries.add(new Pair(key, value));
		return this;
	}

	public V get(K key)
	{
		Iterator<Pair<K, V>> iterator = this.entries.iterator();
		Pair<K, V> pair;
		do
		{
			if(!iterator.hasNext())
			{
				return null;
			}

			pair = iterator.next();
		}
		while(!pair.first.equals(key));

		return pair.second;
	}

	public List<Pair<K, V>> getEntries()
	{
		// This is the backing list itself, so changes made to it change this list.
		return this.entries;
	}

	public Pair<K, V> findEntry(K key)
	{
		Iterator<Pair<K, V>> iterator = this.entries.iterator();
		Pair<K, V> pair;
		do
		{
			if(!iterator.hasNext())
			{
				return null;
			}

			pair = iterator.next();
		}
		while(!pair.first.equals(key));

		return pair;
	}

	public KeyValueList<K, V> put(K key, V value)
	{
		Pair<K, V> entry = this.findEntry(key);
		if(entry == null)
		{
			this.entries.add(new Pair(key, value));
		}
		else
		{
			entry.second = value;
		}

		return this;
	}

	public void clear()
	{
		this.entries.clear();
	}
}
