/*
 * Dialog listing VPN servers from PanelManager. onCreateView inflates the list, and
 * onActivityCreated, which runs after it, fills parallel name, icon, id and VIP arrays and binds a
 * LocationListAdapter. A tap on a VIP server by a non-VIP user opens BuyVipPopupWindow. Any other
 * tap dismisses the dialog, updates the host's location icon, selects the server and requests VPN
 * permission.
 */
package com.cynevia.FreeVPN;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.VpnConnector;

import java.util.HashMap;

public class ServerListDialog extends DialogFragment implements AdapterView.OnItemClickListener {
  private ListView listView;
  private String[] names;
  private Integer[] icons;
  private Integer[] ids;
  private Boolean[] vipFlags;
  
  public ServerListDialog() {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    HashMap<Integer, PanelManager.VpnEntry> vpns=PanelManager.getInstance().getVpnMap();
    int size=vpns.size();
    names = new String[size];
    icons = new Integer[size];
    ids = new Integer[size];
    vipFlags = new Boolean[size];
    // Entries are looked up by key 0 to size-1, so the map's keys must be exactly that range; a
    // missing key gives null and a NullPointerException.
    for(int i=0;i<size;i++){
    	names[i]=vpns.get(i).getName();
    	icons[i]=vpns.get(i).getFlagResId();
    	ids[i]=vpns.get(i).getId();
    	vipFlags[i]=vpns.get(i).isVip();
    }
    LocationListAdapter arrayAdapter = new LocationListAdapter(getActivity(), names,icons,vipFlags);
    listView.setAdapter(arrayAdapter);
    listView.setOnItemClickListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_fragment, null, false);
    listView = (ListView) view.findViewById(R.id.list);
    getDialog().setTitle(R.string.choose_server);
    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  // A VIP server picked by a non-VIP user opens the purchase screen without dismissing the
	  // dialog; otherwise the host activity must be FreeVPN, or the casts below throw
	  // ClassCastException.
	  if(vipFlags[position] && !PanelManager.getInstance().isVip()){
		  startActivity(new Intent(getActivity(),BuyVipPopupWindow.class));
	  }else{
		// Change location icon
		  dismissAllowingStateLoss();
		  ((FreeVPN) getActivity()).setLocationIcon(icons[position]);
		  VpnConnector.getInstance().setSelectedVpnId(ids[position], true);
		  ((FreeVPN) getActivity()).requestVpnPermission();
	  }
  }
}
