package de.sylarex.callback;

public class Filters {

	public interface Filter2<T> {

		boolean test(T item);
	}
}
