package com.valdetro.blent.main.search;

/**
 * Receives the typed search text. The implementations here ignore count.
 */
public interface SearchListener {
	void onSearchChange(CharSequence key, int count);
}
