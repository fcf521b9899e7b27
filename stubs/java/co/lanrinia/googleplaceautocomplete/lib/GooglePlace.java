package co.lanrinia.googleplaceautocomplete.lib;

/**
 * Stand-in for the place picked in co.lanrinia's CustomAutoCompleteTextView (library not served
 * by Maven Central): the city's name, its place id and its full address.
 */
public class GooglePlace {

    private final String city;
    private final String place_id;
    private final String description;

    public GooglePlace(String city, String place_id, String description) {
        this.city = city;
        this.place_id = place_id;
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getDescription() {
        return description;
    }
}
