package com.cyvirix.android.ui;

import com.cyvirix.substruct.widget.SearchFilter;

/**
 * Search callback. It lowercases the query for filterContacts. Null becomes empty, which shows
 * every contact.
 */
class SelectFriendsFragment$1 implements SearchFilter {
	SelectFriendsFragment$1(SelectFriendsFragment selectfriendsfragment) {
		outer = selectfriendsfragment;
	}

	@Override
	public final void filter(final String filter) {
		SelectFriendsFragment selectfriendsfragment = outer;
		String s_filter;
		if (filter == null) {
			s_filter = "";
		} else {
			s_filter = filter.toLowerCase();
		}
		selectfriendsfragment.filterContacts(s_filter);
	}

	final SelectFriendsFragment outer;
}
