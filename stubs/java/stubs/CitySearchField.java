package stubs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in helper, not part of the app: the search field shared by the place-autocomplete
 * stand-ins (PlaceAutocompleteFragment, CustomAutoCompleteTextView). Its suggestions are
 * Cities.search of the typed text, worked out at once on the main thread (the list is small and
 * in memory). Picking one (a tap on the drop-down, or its item-click listener called with a
 * position) puts its address in the field and hands the city to onCityPicked.
 */
public class CitySearchField extends AutoCompleteTextView {

    private final List<Cities.City> found = new ArrayList<>();

    /** The adapter's filter: the suggestions are worked out in performFiltering, so it keeps them as they are. */
    private final Filter keepSuggestions = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    };

    private final ArrayAdapter<String> adapter;

    public CitySearchField(Context context) {
        this(context, null);
    }

    public CitySearchField(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()) {
            @Override
            public Filter getFilter() {
                return keepSuggestions;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cities.City city = found.get(position);
                if (!city.formattedAddress.contentEquals(getText())) {
                    setText(city.formattedAddress, false);
                }
                onCityPicked(city);
            }
        });
    }

    /** The suggestions for a typed text. */
    protected List<Cities.City> search(String typed) {
        return Cities.search(typed);
    }

    /** Called with the city whose suggestion was picked. */
    protected void onCityPicked(Cities.City city) {
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        found.clear();
        found.addAll(search(text.toString()));
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (Cities.City city : found) {
            adapter.add(city.formattedAddress);
        }
        adapter.notifyDataSetChanged();
        onFilterComplete(found.size());
    }
}
