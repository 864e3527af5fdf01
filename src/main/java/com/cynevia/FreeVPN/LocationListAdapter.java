/*
 * Builds server-location rows from three parallel arrays of name, flag icon resource and VIP flag,
 * all indexed by list position.
 */
package com.cynevia.FreeVPN;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LocationListAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private final String[] names;
	private final Integer[] icons;
	private final Boolean[] vipFlags;

	public LocationListAdapter(Activity activity, String[] names, Integer[] icons,Boolean[] vipFlags) {
		super(activity, R.layout.drawer_list_item, names);
		this.activity = activity;
		this.names = names;
		this.icons = icons;
		this.vipFlags = vipFlags;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// Rows use location_list_item and are inflated fresh on each call, ignoring the recycled
		// view.
		View rowView = layoutInflater.inflate(R.layout.location_list_item, null, true);

		TextView txtName = (TextView) rowView.findViewById(R.id.txt);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		txtName.setText(names[position]);
		// A resource id of 0 or less leaves the layout's default image; a null entry would throw
		// on unboxing.
		if (icons[position] > 0) {
			imageView.setImageResource(icons[position]);
		}
		TextView vipLabel = (TextView) rowView.findViewById(R.id.vip);
		// INVISIBLE keeps the label's space in the row for free servers.
		if(!vipFlags[position]){
			vipLabel.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

}
