/*
 * Holds a predicate interface that decides for each item whether it passes.
 */
package de.sylarex.callback;

public class Filters {

	public interface Filter<T> {

		boolean test(T item);
	}
}
