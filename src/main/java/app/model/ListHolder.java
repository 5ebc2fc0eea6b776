/*
 * Pairs a fixed index with a list that callers fill in later.
 */
package app.model;

import java.util.List;

public final class ListHolder {
	public final int index;
	public List items;

	public ListHolder(int index) {
		this.index = index;
	}
}
