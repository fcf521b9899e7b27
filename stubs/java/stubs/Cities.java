/*
 * Builds a fixed city list once in the static block; search matches typed text against lower-cased
 * addresses, and find turns a place id, name or address into one city.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in data, not part of the app: a small list of world cities that replaces the outside
 * place-autocomplete and geocoding services. The stub server's geocode route and the Places /
 * CustomAutoCompleteTextView stand-ins all read this one list.
 */
public final class Cities {

    /** One city: its name, a stable place id, the formatted address and its position. */
    public static final class City {
        public final String name;
        public final String placeId;
        public final String formattedAddress;
        public final double latitude;
        public final double longitude;

        City(String name, String placeId, String formattedAddress, double latitude, double longitude) {
            this.name = name;
            this.placeId = placeId;
            this.formattedAddress = formattedAddress;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static final List<City> ALL = new ArrayList<>();

    private static void add(String name, String country, double latitude, double longitude) {
        // Lower-cases name and country and turns each run of other characters into one hyphen:
        // Cape Town, South Africa gives place-cape-town-south-africa.
        String placeId = "place-" + (name + "-" + country).toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
        ALL.add(new City(name, placeId, name + ", " + country, latitude, longitude));
    }

    static {
        add("Amsterdam", "Netherlands", 52.3676, 4.9041);
        add("Athens", "Greece", 37.9838, 23.7275);
        add("Bangkok", "Thailand", 13.7563, 100.5018);
        add("Barcelona", "Spain", 41.3874, 2.1686);
        add("Berlin", "Germany", 52.5200, 13.4050);
        add("Bogota", "Colombia", 4.7110, -74.0721);
        add("Buenos Aires", "Argentina", -34.6037, -58.3816);
        add("Cairo", "Egypt", 30.0444, 31.2357);
        add("Cape Town", "South Africa", -33.9249, 18.4241);
        add("Dublin", "Ireland", 53.3498, -6.2603);
        add("Istanbul", "Turkey", 41.0082, 28.9784);
        add("Lima", "Peru", -12.0464, -77.0428);
        add("Lisbon", "Portugal", 38.7223, -9.1393);
        add("London", "United Kingdom", 51.5074, -0.1278);
        add("Los Angeles", "United States", 34.0522, -118.2437);
        add("Madrid", "Spain", 40.4168, -3.7038);
        add("Mexico City", "Mexico", 19.4326, -99.1332);
        add("Montreal", "Canada", 45.5019, -73.5674);
        add("Moscow", "Russia", 55.7558, 37.6173);
        add("Mumbai", "India", 19.0760, 72.8777);
        add("New York", "United States", 40.7128, -74.0060);
        add("Paris", "France", 48.8566, 2.3522);
        add("Prague", "Czech Republic", 50.0755, 14.4378);
        add("Quito", "Ecuador", -0.1807, -78.4678);
        add("Rio de Janeiro", "Brazil", -22.9068, -43.1729);
        add("Rome", "Italy", 41.9028, 12.4964);
        add("San Francisco", "United States", 37.7749, -122.4194);
        add("Santiago", "Chile", -33.4489, -70.6693);
        add("Seville", "Spain", 37.3891, -5.9845);
        add("Singapore", "Singapore", 1.3521, 103.8198);
        add("Sydney", "Australia", -33.8688, 151.2093);
        add("Tokyo", "Japan", 35.6762, 139.6503);
        add("Toronto", "Canada", 43.6532, -79.3832);
        add("Vienna", "Austria", 48.2082, 16.3738);
    }

    private Cities() {
    }

    /** Cities whose name or address starts with, or has a word starting with, the typed text. */
    public static List<City> search(String typed) {
        List<City> found = new ArrayList<>();
        String q = typed == null ? "" : typed.trim().toLowerCase(Locale.US);
        if (q.isEmpty()) {
            return found;
        }
        for (City city : ALL) {
            String address = city.formattedAddress.toLowerCase(Locale.US);
            if (address.startsWith(q) || address.contains(" " + q)) {
                found.add(city);
            }
        }
        return found;
    }

    /** The city named by a free text (its name, address or place id), or null. */
    public static City find(String text) {
        if (text == null) {
            return null;
        }
        String q = text.trim().toLowerCase(Locale.US);
        for (City city : ALL) {
            if (city.placeId.equals(q) || city.name.toLowerCase(Locale.US).equals(q)
                    || city.formattedAddress.toLowerCase(Locale.US).equals(q)) {
                return city;
            }
        }
        // Else the first city, in list order, whose name starts the text.
        for (City city : ALL) {
            if (q.startsWith(city.name.toLowerCase(Locale.US))) {
                return city;
            }
        }
        return null;
    }
}
