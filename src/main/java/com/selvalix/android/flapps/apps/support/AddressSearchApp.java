/*
 * Shows a floating search window in which each edit of the text field looks up places through the
 * platform Geocoder and lists the matches, and tapping a match hands its latitude and longitude to
 * the DirectionsMapApp host and closes the window. getView builds the Geocoder, the list and its
 * AddressAdapter, then attaches a TextWatcher that sends every change to the adapter's Filter. The
 * Filter runs the lookup in performFiltering and rebuilds the rows in publishResults. destroy
 * detaches and releases the host's window.
 */
package com.selvalix.android.flapps.apps.support;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvalix.android.flapps.apps.DirectionsMapApp;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flappsfull.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressSearchApp extends FloatingApp {

    /**
     * Receives the chosen coordinates through showDestination, and its window is released in
     * destroy.
     */
    private DirectionsMapApp host = null;
    private View root = null;
    private ListView resultList;
    private EditText searchField = null;

    /**
     * Created in getView and read later by the Filter, so lookups can only run once getView has
     * built the view.
     */
    private Geocoder geocoder = null;
    private AddressAdapter adapter = null;

    public AddressSearchApp(DirectionsMapApp host) {
        this.host = host;
    }

    @Override
    public ContextMenu getContextMenu() {
        // No items of its own are added, so only the default items are shown.
        ContextMenu cm = new ContextMenu(getContext(), this);
        cm.setShowDefaultItems(true);
        return cm;
    }

    @Override
    public void processContextMenu(MenuItem menuItem) {
        // n/a
    }

    @Override
    public boolean getIsMinimize() {
        return false;
    }

    @Override
    public AppSettings getSettings() {
        AppSettings as = new AppSettings(230, 300, true);
        return as;
    }

    @Override
    public String getOverrideBackButtonAction() {
        return "close";
    }

    @Override
    public View getView() {

        // The default locale is passed to the Geocoder, which uses it for the language of the
        // returned addresses.
        geocoder = new Geocoder(getContext(), Locale.getDefault());

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.app_28_bookmarks_view2, null);
        // The progress view of the inflated layout is hidden and the main view is shown at once,
        // and nothing in this class shows the progress view again.
        root.findViewById(R.id.app28_progress).setVisibility(View.GONE);
        root.findViewById(R.id.app28_mainView).setVisibility(View.VISIBLE);

        resultList = (ListView)root.findViewById(R.id.app28_list);
        searchField = (EditText)root.findViewById(R.id.app28_filter);

        // Setting empty text fires the TextWatcher below, so the filter runs with a zero-length
        // query, skips the Geocoder and clears the list.
        root.findViewById(R.id.app28_filter_clear).setOnClickListener(v -> searchField.setText(""));

        searchField.setHint(getContext().getString(R.string.common_filter));

        resultList.setDivider(null);
        resultList.setBackgroundColor(getContext().getResources().getColor(R.color.fmenu_back));

        try {
            adapter = new AddressAdapter(getContext());
            resultList.setAdapter(adapter);
        } catch (Exception e) { }

        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            /**
             * @param editable The new search query
             */
            @Override
            public void afterTextChanged(Editable editable) {
                // Each change queues the whole current text as the query on the adapter's one
                // Filter, which drops the earlier queries that have not run yet.
                adapter.getFilter().filter(editable);
            }
        });

        return root;
    }

    @Override
    public void destroy() {
        host.getWindow().setOnCloseListener(null);
        host.getWindow().release();
    }

    /**
     * Filtering does not narrow existing rows: each query replaces the whole contents with fresh
     * Geocoder matches turned into AddressItem rows.
     */
    private class AddressAdapter extends ArrayAdapter<AddressItem> {

        public AddressAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        private Filter filter = null;

        @Override
        public Filter getFilter() {

            // The Filter is created lazily on the first call and the same instance is returned
            // afterwards.
            if (filter != null) return filter;
            return filter = new Filter() {

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {

                    List<Address> addresses = null;

                    // Queries of 0 or 1 characters skip the lookup, so typing "a" gives an empty
                    // list. performFiltering runs on the Filter's worker thread, which keeps the
                    // blocking Geocoder call off the UI thread.
                    if(constraint != null && constraint.length() > 1) {
                        try {
                            // Asks for at most 15 matches.
                            addresses = geocoder.getFromLocationName(constraint.toString(), 15);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A short query or an IOException leaves null here, and the empty list makes
                    // publishResults clear the rows and report a count of 0.
                    if(addresses == null) {
                        addresses = new ArrayList<>();
                    }

                    FilterResults results = new FilterResults();

                    results.values = addresses;
                    results.count = addresses.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // publishResults runs on the UI thread, and the old rows are removed before
                    // the new ones are added.
                    AddressAdapter.this.clear();

                    for(Address address: (List<Address>)results.values) {

                        // Each address has its own try, so one that fails is skipped and the rest
                        // are still added.
                        try {

                            Double lat = address.getLatitude();
                            Double lng = address.getLongitude();

                            StringBuilder title = new StringBuilder();
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                if (title.length() > 0) title.append(", ");
                                title.append(address.getAddressLine(i));
                            }

                            // With no usable address lines, the country name becomes the title.
                            if (title.toString().trim().length() == 0) {
                                title.append(address.getCountryName());
                            }

                            // The country name is also the subtitle under the title.
                            AddressAdapter.this.add(new AddressItem(title.toString(), address.getCountryName(), lat, lng));
                        } catch (Exception e) {
                        }
                    }

                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final AddressItem item = getItem(position);

            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.app_21_actives_oneapp, null);
            }

            TextView textName2 = (TextView) convertView.findViewById(R.id.app1_name2);
            textName2.setText(item.title);

            TextView textDesc = (TextView) convertView.findViewById(R.id.app1_desc);
            textDesc.setText(item.subtitle);
            textDesc.setVisibility(View.VISIBLE);

            // The shared row layout is adapted here: the first name, icon and delete views are
            // hidden, and the second name and description are shown.
            convertView.findViewById(R.id.app1_name1).setVisibility(View.GONE);
            convertView.findViewById(R.id.app1_name2view).setVisibility(View.VISIBLE);

            // The listener is set again on every bind because a recycled row may now show a
            // different item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    host.showDestination(item.latitude, item.longitude);
                    closeWindow();
                }
            });

            ImageView icon = (ImageView) convertView.findViewById(R.id.app1_icon);
            icon.setVisibility(View.GONE);

            convertView.findViewById(R.id.app1_delete).setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Holds one list row: the display title, the country as subtitle, and the coordinates passed
     * to the host on tap.
     */
    private class AddressItem {

        public String title = null;
        public String subtitle = null;

        public double latitude = 0;
        public double longitude = 0;

        public AddressItem(String title, String subtitle, double latitude, double longitude) {
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
            this.subtitle = subtitle;
        }
    }

}
