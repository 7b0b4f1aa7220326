/*
 * Hashtag search: forwards typed text with TAGS, matching each event's hashtag string, or its
 * lowercased name when it has none.
 */
package com.valdetro.blent.main.search;

import com.valdetro.blent.R;

public class SearchTagsFragment extends SearchDataFragment implements SearchListener {

	@Override
	public void onSearchChange(CharSequence key, int count) {
		searchAdapter(key, "TAGS");
	}

	@Override
	public String getSearchMessage() {
		return getActivity().getResources().getString(R.string.textSearchTagsPlaceHold);
	}
}
