/*
 * Replaces the name lookup of Android's Geocoder, under Robolectric, with a search over a static
 * list of addresses that a test fills before the app asks. A place matches when the asked name is
 * a case-insensitive substring of the place's first address line. Results keep the list's order
 * and stop at maxResults.
 */
package com.selvalix.android.flapps;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for tests and the start: it finds the places made for the run whose
 * address line holds the asked name.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /**
     * Static, so it is shared by every test in the same JVM. Nothing in this class clears it, so
     * places added by one run stay for the next.
     */
    public static final List<Address> places = new ArrayList<>();

    public static Address place(String line, String country, double lat, double lng) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setCountryName(country);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // Both sides are lowered in Locale.ENGLISH, so the result does not depend on the
            // default locale. With a maxResults of 0 or less nothing is added, and an empty name
            // matches every place.
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH))) {
                found.add(place);
            }
        }
        return found;
    }
}
