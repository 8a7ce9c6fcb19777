/*
 * Receives a places request's outcome: a transport error, an error text, or a cache update.
 */
package unnamed;

import com.android.volley.VolleyError;

public interface PlacesCallback {
    void onVolleyError(VolleyError error);

    void onErrorMessage(String message);

    void onPlacesUpdated();
}
