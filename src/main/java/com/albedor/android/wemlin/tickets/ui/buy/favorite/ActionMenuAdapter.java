/*
 * Supplies the two rows of the favourite tile popup menu. getView inflates the given layout unless
 * a recycled view is passed, hides its second text line and labels the first by position, with 0
 * as change and 1 as reset.
 */
package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * Adapter of the favourite editing actions
 * 
 */
public final class ActionMenuAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private int layoutResId;

  public ActionMenuAdapter(Context context, int layoutResId) {
    this.layoutResId = layoutResId;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // Fixed at two rows, because the item click handler acts only on positions 0 and 1.
    return 2;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (convertView == null) {
      view = inflater.inflate(layoutResId, parent, false);
    }
    TextView text1 = ((TextView) view.findViewById(R.id.text1));
    TextView text2 = ((TextView) view.findViewById(R.id.text2));
    text2.setVisibility(View.GONE);
    // Zero marks no label, so any other position keeps the text as inflated or as left on a
    // recycled view.
    int textId = 0;
    switch (position) {
    case 0:
      textId = R.string.change_favorite;
      break;

    case 1:
      textId = R.string.reset;
      break;
    }
    if (textId != 0) {
      text1.setText(textId);
    }
    return view;
  }

}
