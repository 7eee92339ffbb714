/*
 * Applies the same Extended-class redirect to activities started from a fragment, using the host
 * activity as the context for the new component.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class RedirectingFragment extends Fragment {
	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		RedirectingActivity.redirectIntent(getActivity(), intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		RedirectingActivity.redirectIntent(getActivity(), intent);
		super.startActivity(intent);
	}

}
