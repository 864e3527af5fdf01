/*
 * Supplies navigation drawer rows, each pairing a title with an icon resource from two parallel
 * arrays.
 */
package com.cynevia.FreeVPN;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerListAdapter extends ArrayAdapter<String> {

  private final Activity activity;
  private final String[] titles;
  private final Integer[] icons;

  public DrawerListAdapter(Activity activity, String[] titles, Integer[] icons) {
    super(activity, R.layout.drawer_list_item, titles);
    this.activity = activity;
    this.titles = titles;
    this.icons = icons;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    LayoutInflater layoutInflater = activity.getLayoutInflater();
    // A new row is inflated on every call and the recycled view argument is ignored; with a null
    // root the inflated layout itself is returned.
    View rowView = layoutInflater.inflate(R.layout.drawer_list_item, null, true);

    TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
    ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
    txtTitle.setText(titles[position]);
    // icons is indexed by the same position, so it must be at least as long as titles.
    imageView.setImageResource(icons[position]);
    return rowView;
  }

}
