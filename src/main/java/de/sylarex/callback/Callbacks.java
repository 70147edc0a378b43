/*
 * Holds a callback interface that receives each item with its position.
 */
package de.sylarex.callback;

public class Callbacks {

	public interface IndexedCallback<T> {

		void accept(int position, T item);
	}
}
