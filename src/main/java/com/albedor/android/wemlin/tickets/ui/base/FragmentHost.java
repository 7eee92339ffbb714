/*
 * Lists what a host gives its fragments: the activity, string lookup, activity starts and a text
 * view.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public interface FragmentHost {
	
	FragmentActivity getActivity();

	String getString(int stringRes);
	
	void startActivity(Intent intent);
	
	TextView getTextView();

}
