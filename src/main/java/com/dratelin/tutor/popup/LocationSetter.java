/*
 * Shows a full-screen popup where the user searches for a place and picks one, writing the choice
 * into a TextView and, when a Tutor is set, its coordinates into that Tutor. show inflates the
 * popup, creates four parallel lists (names, addresses, latitudes, longitudes) and sends each
 * non-empty edit of the search box through searchPlace. searchPlace sends it as a Places
 * text-search request on a Volley queue. Replies are filtered by zoomLevel, appended through
 * addToScreen and handed to the adapter. setClickListener then maps a tapped row back to the same
 * index in all four lists. setTutor must be called before a row is tapped for coordinates to be
 * recorded.
 */
package com.dratelin.tutor.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dratelin.tutor.R;
import com.dratelin.tutor.adapter.LocationAdapter;
import com.dratelin.tutor.model.Tutor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSetter {
    private PopupWindow popupWindow;
    /**
     * Parallel lists: index i in each of the four lists describes the same place, so every add and
     * clear touches all four together.
     */
    private ArrayList<String> locationList, addressList;
    private ArrayList<Double> locationLat, locationLong;
    private LocationAdapter locationAdapter;

    private ListView locationListView;
    private TextView locationWarning;
    /**
     * Chooses the result filter. 3 keeps only first-level administrative areas. 2 keeps
     * localities, postal and administrative results and also preloads the default list. Any other
     * value keeps every result.
     */
    private final int zoomLevel;

    private final Context context;
    private final TextView textView;
    private final String mapAPI;
    private RequestQueue mRequestQueue;
    /**
     * Stays null unless setTutor is called; a row click then writes only the name and records no
     * coordinates.
     */
    private Tutor tutor;

    public LocationSetter(Context context, TextView textView, String mapAPI, int zoomLevel) {
        this.context = context;
        this.textView = textView;
        this.mapAPI = mapAPI;
        this.zoomLevel = zoomLevel;
    }

    public void setTutor(Tutor tutor) {
        this.tutor = tutor;
    }

    /**
     * Must run before any other member that touches the lists, views or queue, since all of them
     * are created here; calling it again builds a fresh popup, lists and queue.
     */
    public void show(View mainView) {
        @SuppressLint("InflateParams")
        View popupView = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_location_select, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);

        EditText locationSearch = popupView.findViewById(R.id.locationSearch);
        locationListView = popupView.findViewById(R.id.locationListView);
        locationWarning = popupView.findViewById(R.id.locationWarning);
        popupView.findViewById(R.id.fadeBG).setOnClickListener(v -> popupWindow.dismiss());
        // Stops the request queue when the popup closes, whether by the background tap or by
        // picking a row.
        popupWindow.setOnDismissListener(() -> mRequestQueue.stop());

        locationList = new ArrayList<>();
        addressList = new ArrayList<>();
        locationLat = new ArrayList<>();
        locationLong = new ArrayList<>();

        locationAdapter = new LocationAdapter(context, locationList, addressList);
        locationListView.setAdapter(locationAdapter);
        // With zoom level 2 the list opens showing the preset places before anything is typed.
        if (zoomLevel == 2) {
            defaultLocations();
        }

        mRequestQueue = Volley.newRequestQueue(context);
        locationSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim();
                if (!query.isEmpty())
                    searchPlace(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void searchPlace(String query) {
        // Empties all four lists together so they stay index-aligned for the reply that will
        // refill them.
        locationWarning.setVisibility(View.GONE);
        locationList.clear();
        addressList.clear();
        locationLat.clear();
        locationLong.clear();
        // Clearing the cache makes a repeated query go to the network again instead of being
        // answered from a stored reply.
        mRequestQueue.getCache().clear();
        // Only the newest query's reply reaches the lists, which were cleared for it above.
        mRequestQueue.cancelAll(request -> true);

        // The base URL can be replaced through the maps.base.url system property. The query is
        // URL-encoded so spaces and symbols survive, e.g. salt lake becomes salt%20lake.
        String url = System.getProperty("maps.base.url", "https://maps.googleapis.com") + "/maps/api/place/textsearch/json?" +
                "query=" + Uri.encode(query) + "&key=" + mapAPI;
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray result;
                            // Only status OK fills the list; REQUEST_DENIED and every other status
                            // show a warning instead.
                            if (response.getString("status").equals("OK")) {
                                result = response.getJSONArray("results");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject = result.getJSONObject(i);

                                    if (zoomLevel == 3) {
                                        // The types check is a substring test, so at level 3 a
                                        // result passes only if its types text mentions
                                        // administrative_area_level_1.
                                        if (jsonObject.has("types") && jsonObject.getString("types").contains("administrative_area_level_1"))
                                            addToScreen(jsonObject);

                                    } else if (zoomLevel == 2) {
                                        if (jsonObject.has("types")) {
                                            String types = jsonObject.getString("types");
                                            // Because these are substring tests, administrative
                                            // also matches every administrative_area level, so
                                            // level 2 accepts states as well as localities.
                                            if (types.contains("locality") || types.contains("post_office") ||
                                                    types.contains("postal") || types.contains("administrative")) {
                                                addToScreen(jsonObject);
                                            }
                                        }

                                    } else {
                                        addToScreen(jsonObject);
                                    }
                                }

                                // An empty list here means no result passed the filter, even when
                                // the service itself returned results.
                                if (locationList.isEmpty()) {
                                    locationWarning.setText("No search results found");
                                    locationWarning.setVisibility(View.VISIBLE);
                                    locationListView.setVisibility(View.INVISIBLE);
                                } else {
                                    locationWarning.setVisibility(View.GONE);
                                    locationListView.setVisibility(View.VISIBLE);
                                }
                                // Handing the lists over again and notifying makes the adapter
                                // redraw; the click listener is reattached so taps index into the
                                // refreshed lists.
                                locationAdapter.setLocationList(locationList, addressList);
                                locationAdapter.notifyDataSetChanged();
                                setClickListener();

                            } else if (response.getString("status").equals("REQUEST_DENIED")) {
                                Log.d("myapp_dev", "Request denied from map api key");
                                locationWarning.setText("Request denied from server!");
                                locationWarning.setVisibility(View.VISIBLE);
                            } else {
                                locationWarning.setText("Please enter a valid location");
                                locationListView.setVisibility(View.INVISIBLE);
                                locationWarning.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            locationWarning.setText("Error: " + e.getMessage());
                            locationWarning.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                locationWarning.setText("Error: " + error.getMessage());
                locationWarning.setVisibility(View.VISIBLE);
            }
        });
        mRequestQueue.add(objectRequest);
    }

    /**
     * Skips a place whose name is already listed, so two results sharing a name yield one row,
     * keeping the first one's address and coordinates.
     */
    private void addToScreen(JSONObject jsonObject) {
        try {
            String formattedAddress, areaName;
            areaName = jsonObject.getString("name");
            formattedAddress = jsonObject.getString("formatted_address");
            if (!locationList.contains(areaName)) {
                locationList.add(areaName.trim());
                addressList.add(formattedAddress.trim());

                // Coordinates are read from geometry.location, as lat and lng.
                JSONObject loc = jsonObject.getJSONObject("geometry").getJSONObject("location");
                double areaLat = loc.getDouble("lat");
                double areaLong = loc.getDouble("lng");
                locationLat.add(areaLat);
                locationLong.add(areaLong);
            }
        } catch (Exception e) {
            locationWarning.setText("Error: " + e.getMessage());
            locationWarning.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListener() {
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String loc_name = locationList.get(position);
                String address = addressList.get(position);
                // Keeps only the part before the first comma, e.g. Salt Lake, Sector V becomes
                // Salt Lake.
                if (loc_name.contains(","))
                    loc_name = loc_name.substring(0, loc_name.indexOf(","));

                if (tutor != null) {
                    // With a tutor the field gets name:address, e.g. Garia:Garia, Kolkata, West
                    // Bengal, India, and the tutor receives that row's coordinates.
                    textView.setText(loc_name + ":" + address);
                    tutor.setLatitudeA(locationLat.get(position));
                    tutor.setLongitudeA(locationLong.get(position));

                } else {
                    textView.setText(loc_name);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Replaces the lists with seven fixed places and their coordinates. It needs show to have
     * created the lists and adapter first.
     */
    public void defaultLocations() {
        locationList.clear();
        addressList.clear();
        locationLat.clear();
        locationLong.clear();

        locationList.add("Newtown");
        addressList.add("Newtown, Kolkata, West Bengal, India");
        locationLat.add(22.5753931);
        locationLong.add(88.47979029999999);

        locationList.add("Bidhannagar");
        addressList.add("Bidhannagar, Kolkata, West Bengal, India");
        locationLat.add(22.5796842);
        locationLong.add(88.414312);

        locationList.add("Howrah");
        addressList.add("Howrah, West Bengal, India");
        locationLat.add(22.5957689);
        locationLong.add(88.26363940000002);

        locationList.add("Alipore");
        addressList.add("Alipore, Kolkata, West Bengal, India");
        locationLat.add(22.5251784);
        locationLong.add(88.3308634);

        locationList.add("Garia");
        addressList.add("Garia, Kolkata, West Bengal, India");
        locationLat.add(22.4660129);
        locationLong.add(88.3928446);

        locationList.add("Kestopur");
        addressList.add("Kestopur, Kolkata, West Bengal, India");
        locationLat.add(22.5971854);
        locationLong.add(88.43705849999999);

        locationList.add("Jadavpur");
        addressList.add("Jadavpur, Kolkata, West Bengal, India");
        locationLat.add(22.4954988);
        locationLong.add(88.3709008);

        locationAdapter.setLocationList(locationList, addressList);
        locationAdapter.notifyDataSetChanged();
        // Attaching the listener here lets the preset rows be picked without any search.
        setClickListener();
    }
}
