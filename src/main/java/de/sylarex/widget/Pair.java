/*
 * Mutable two-field holder with value equality; either field may be null. hashCode XORs the two
 * field hashes, so (a, b) and (b, a) hash alike although they are unequal.
 */
package de.sylarex.widget;

public class Pair<F, S>
{
	public F first;
	public S second;

	public Pair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}

	public boolean equals(Object o)
	{
		if(!(o instanceof Pair))
		{
			return false;
		}
		else
		{
			Pair<F, S> p = (Pair)o;
			return (p.first == null ? this.first == null : p.first.equals(this.first))
					&& (p.second == null ? this.second == null : p.second.equals(this.second));
		}
	}

	public int hashCode()
	{
		return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null ? 0 : this.second.hashCode());
	}
}
