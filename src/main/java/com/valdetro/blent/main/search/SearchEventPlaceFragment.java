/*
 * Place search: forwards typed text with PLACES, which matches each event's location, and supplies
 * the places placeholder message.
 */
package com.valdetro.blent.main.search;

import com.valdetro.blent.R;

public class SearchEventPlaceFragment extends SearchDataFragment implements SearchListener {

	@Override
	public void onSearchChange(CharSequence key, int count) {
		searchAdapter(key, "PLACES");
	}

	@Override
	public String getSearchMessage() {
		return getActivity().getResources().getString(R.string.textSearchPlacesPlaceHold);
	}
}
