/*
 * Offers place suggestions offline from a local city list rather than the Places service, listing
 * cities inside the bounds bias ahead of the rest, and hands a pick to the listener as a Place
 * with only a name and position.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import stubs.CitySearchField;
import stubs.Cities;

/**
 * Stand-in for Google Places' ui.PlaceAutocompleteFragment (a platform Fragment declared in
 * layouts; not served by Maven Central): its view is a search field suggesting cities from the
 * stand-in city list, those inside the bounds bias first; picking one delivers it as a Place to
 * the listener.
 */
public class PlaceAutocompleteFragment extends Fragment {

    private CitySearchField field;
    private CharSequence hint;
    private LatLngBounds boundsBias;
    private PlaceSelectionListener listener;

    public PlaceAutocompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        field = new CitySearchField(inflater.getContext()) {
            @Override
            protected List<Cities.City> search(String typed) {
                List<Cities.City> inside = new ArrayList<>();
                List<Cities.City> outside = new ArrayList<>();
                for (Cities.City city : super.search(typed)) {
                    if (boundsBias != null && boundsBias.contains(new LatLng(city.latitude, city.longitude))) {
                        inside.add(city);
                    } else {
                        outside.add(city);
                    }
                }
                inside.addAll(outside);
                return inside;
            }

            @Override
            protected void onCityPicked(Cities.City city) {
                if (listener != null) {
                    listener.onPlaceSelected(new CityPlace(city));
                }
            }
        };
        field.setSingleLine(true);
        field.setHint(hint);
        return field;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (field != null) {
            field.setHint(hint);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setBoundsBias(LatLngBounds bounds) {
        this.boundsBias = bounds;
    }

    private static final class CityPlace implements Place {
        private final Cities.City city;

        CityPlace(Cities.City city) {
            this.city = city;
        }

        @Override
        public LatLng getLatLng() {
            return new LatLng(city.latitude, city.longitude);
        }

        @Override
        public CharSequence getName() {
            return city.name;
        }
    }
}
