/*
 * Gson model of one page of place search results: status text, result list, attribution list and
 * the next page token. PlacesRequester merges each OK page into the response kept in PlacesCache.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlacesResponse {

    @SerializedName("html_attributions")
    @Expose
    List<Object> htmlAttributions = new ArrayList<Object>();

    /**
     * Null on a page without a token. PlacesRequester copies it into the cached response on each
     * OK page, so the cached value follows the latest page.
     */
    @SerializedName("next_page_token")
    @Expose
    String nextPageToken;

    @SerializedName("results")
    @Expose
    List<Place> results = new ArrayList<Place>();

    @SerializedName("status")
    @Expose
    String status;

    public List<Object> getHtmlAttributions() {
        return htmlAttributions;
    }

    public void setHtmlAttributions(List<Object> htmlAttributions) {
        this.htmlAttributions = htmlAttributions;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public List<Place> getResults() {
        return results;
    }

    public void setResults(List<Place> results) {
        this.results = results;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
