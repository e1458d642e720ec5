/*
 * Shows a location name and its address in each row, reading both from two parallel lists at the
 * same position. The count and the items come from the location list alone, and setLocationList
 * replaces both lists at once.
 */
package com.dratelin.tutor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dratelin.tutor.R;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Parallel lists: the address at index i belongs to the location at index i, so the address
     * list needs at least as many entries as the location list.
     */
    private ArrayList<String> locationList, addressList;

    public LocationAdapter(Context context, ArrayList<String> locationList, ArrayList<String> addressList) {
        super(context, 0, locationList);
        this.context = context;
        this.locationList = locationList;
        this.addressList = addressList;
    }

    /**
     * Only swaps the references. The count, items and rows come from the new lists from then on.
     */
    public void setLocationList(ArrayList<String> locationList, ArrayList<String> addressList) {
        // No redraw is requested here; rows change only when the list view next asks the adapter
        // for them.
        this.locationList = locationList;
        this.addressList = addressList;
    }

    @Override
    public int getCount() {
        return locationList.size();
    }

    @Override
    public String getItem(int position) {
        return locationList.get(position);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        view = layoutInflater.inflate(R.layout.location_layout, parent, false);

        TextView locationText = view.findViewById(R.id.locationText);
        TextView addressText = view.findViewById(R.id.addressText);

        locationText.setText(locationList.get(position));
        addressText.setText(addressList.get(position));

        return view;
    }
}
