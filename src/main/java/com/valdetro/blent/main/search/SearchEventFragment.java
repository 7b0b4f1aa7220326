/*
 * Event-name search: forwards typed text with EVENTS, which matches each event's lowercased name,
 * and supplies the name placeholder.
 */
package com.valdetro.blent.main.search;

import com.valdetro.blent.R;

public class SearchEventFragment extends SearchDataFragment implements SearchListener {

	@Override
	public void onSearchChange(CharSequence key, int count) {
		searchAdapter(key, "EVENTS");
	}

	@Override
	public String getSearchMessage() {
		return getString(R.string.textSearchNamePlaceHold);
	}
}
