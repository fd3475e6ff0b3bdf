/*
 * Adapter over a list of Contact vehicle records; count, items and rows are read from its own
 * itemList field rather than the base ArrayAdapter's storage, so replacing the list through
 * setItemList changes what the list shows.
 */
package com.quanorio.hero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.view.Contact;

import java.util.List;

/**
 * The driver's vehicles, one row each with the plate number and the vehicle type.
 */
public class CarlistAdapter extends ArrayAdapter<Contact> {

	private List<Contact> itemList;
	private LayoutInflater mInflater;

	public CarlistAdapter(List<Contact> itemList, Context context) {
		super(context, R.layout.list_item_carlist, itemList);
		this.itemList = itemList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A failed load hands in a null list, which shows as an empty list.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Contact getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow a vehicle when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_carlist, parent, false);
		}
		// Rows are not cached in a holder, so each bind looks up both TextViews again.
		Contact c = itemList.get(position);
		((TextView) convertView.findViewById(R.id.vehiclePlateNo)).setText(c.getVehiclePlateNo());
		((TextView) convertView.findViewById(R.id.vehicleType)).setText(c.getVehicleType());
		return convertView;
	}

	/**
	 * Only swaps the reference; it does not call notifyDataSetChanged itself.
	 */
	public void setItemList(List<Contact> itemList) {
		this.itemList = itemList;
	}
}
