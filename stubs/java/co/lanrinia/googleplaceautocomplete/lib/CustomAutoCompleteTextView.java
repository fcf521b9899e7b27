package co.lanrinia.googleplaceautocomplete.lib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import stubs.CitySearchField;
import stubs.Cities;

/**
 * Stand-in for co.lanrinia's place-autocomplete CustomAutoCompleteTextView (library not served by
 * Maven Central): an AutoCompleteTextView, declared in layouts, whose suggestions come from the
 * stand-in city list. googlePlace is null until a suggestion is picked, holds that place while
 * the text is the picked address, and goes back to null once the text is changed.
 */
public class CustomAutoCompleteTextView extends CitySearchField {

    public GooglePlace googlePlace;

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (googlePlace != null && !s.toString().equals(googlePlace.getDescription())) {
                    googlePlace = null;
                }
            }
        });
    }

    @Override
    protected void onCityPicked(Cities.City city) {
        googlePlace = new GooglePlace(city.name, city.placeId, city.formattedAddress);
    }
}
