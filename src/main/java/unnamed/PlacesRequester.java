/*
 * Sends GET requests through the shared Volley queue and merges each successful JSON reply into
 * the PlacesResponse held by PlacesCache. Outcomes go back to the creating context as a
 * PlacesCallback. A reply flows from onResponse to handleJsonResponse, which parses it with Gson,
 * and then to handleResponse, which checks the status, appends the results and copies the next
 * page token. Volley errors go straight to onVolleyError. PlacesCache must already hold a response
 * before any OK reply arrives.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class PlacesRequester implements PlacesRequest {

    private PlacesCallback callback;
    private Context context;

    public PlacesRequester(Context context) {
        this.context = context.getApplicationContext();
        // The passed context must itself implement PlacesCallback, or this cast throws
        // ClassCastException; queue lookups use only the application context.
        this.callback = (PlacesCallback) context;
    }


    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (callback != null) {
                callback.onVolleyError(error);
            }
        }
    };


    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            handleJsonResponse(response);
        }
    };

    @Override
    public void makeRequest(String url, String tag) {
        Log.debug("makeRequest");//without data for get
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        // The tag lets cancelRequest drop every pending request that shares it.
        request.setTag(tag);
        requestQueue.add(request);
    }

    @Override
    public void cancelRequest(String tag) {
        Log.debug("cancelRequest");//context is already a field
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Volley delivers no response to a cancelled request, so no callback follows.
        requestQueue.cancelAll(tag);
    }

    @Override
    public void destroy() {
        Log.debug("onDestroy");
        // Only the callback is dropped. Requests in flight are not cancelled and still update
        // PlacesCache, without any report.
        callback = null;
    }

    private void handleJsonResponse(JSONObject response) {
        // new Gson() ignores @Expose, so every field is bound through its @SerializedName key.
        PlacesResponse placesResponse = new Gson().fromJson(response.toString(), PlacesResponse.class);
        Log.info("Second Gson");
        if (placesResponse != null) {
            handleResponse(placesResponse);
        } else {
            if (callback != null) {
                callback.onErrorMessage("Gson parsing error");
            }
        }
    }

    private void handleResponse(PlacesResponse placesResponse) {
        String status = placesResponse.getStatus();
        // A reply without a status key leaves status null, and contentEquals then throws
        // NullPointerException.
        if (status.contentEquals("OK")) {
            // The cached response is changed in place. If PlacesCache is still empty, the next
            // line throws NullPointerException.
            PlacesResponse cachedPlacesResponse = PlacesCache.getResponse();
            String nextPageToken = placesResponse.getNextPageToken();
            // Overwritten even when this page has no token, so the last page clears it.
            cachedPlacesResponse.setNextPageToken(nextPageToken);
            List<Place> previousPlacesResults = cachedPlacesResponse.getResults();
            Log.debug("First results");
            Log.info(previousPlacesResults.toString());
            // Nothing is de-duplicated; for example, 20 cached and 20 new places give 40. addAll
            // returns false only when the new page is empty, and that case is reported as "New
            // places not added".
            boolean resultsAdded = previousPlacesResults.addAll(placesResponse.getResults());
            if (resultsAdded) {
                Log.info("Results Added");
                Log.info(previousPlacesResults.toString());
                // These calls store objects the cache already holds, so the cache keeps pointing
                // at the merged list.
                cachedPlacesResponse.setResults(previousPlacesResults);
                PlacesCache.setResponse(cachedPlacesResponse);
                Log.debug("All results");
                Log.info(cachedPlacesResponse.getResults().toString());
                if (callback != null) {
                    callback.onPlacesUpdated();
                }
            } else {
                if (callback != null) {
                    callback.onErrorMessage("New places not added");
                }
            }
        } else {
            // Any status other than "OK" is reported as text: a status X becomes "Status: X".
            status = "Status: " + status;
            if (callback != null) {
                callback.onErrorMessage(status);
            }
        }
    }

}
