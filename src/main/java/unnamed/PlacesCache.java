/*
 * Keeps one PlacesResponse in a static field shared across the process; it is null until
 * setResponse is first called.
 */
package unnamed;

public class PlacesCache {

    private static PlacesResponse response;

    public static PlacesResponse getResponse() {
        return response;
    }

    public static void setResponse(PlacesResponse response) {
        PlacesCache.response = response;
    }

}
