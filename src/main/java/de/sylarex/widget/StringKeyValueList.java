/*
 * Narrows add's return type to StringKeyValueList so chained calls keep the subclass; the cast
 * holds because add returns this.
 */
package de.sylarex.widget;

public class StringKeyValueList extends KeyValueList<String, String>
{
	public StringKeyValueList add(String key, String value)
	{
		return (StringKeyValueList) super.add(key, value);
	}
}
