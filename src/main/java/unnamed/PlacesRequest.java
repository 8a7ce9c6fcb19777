/*
 * Contract for sending tagged GET requests by URL, cancelling them by tag, and detaching.
 */
package unnamed;

public interface PlacesRequest {
    void makeRequest(String url, String tag);

    void cancelRequest(String tag);

    void destroy();
}
