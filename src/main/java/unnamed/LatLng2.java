/*
 * Gson model of one coordinate pair read from "lat" and "lng". Both are boxed Doubles, so a
 * missing key leaves null, and unboxing that null throws.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatLng2 {

    @SerializedName("lat")
    @Expose
    Double lat;

    @SerializedName("lng")
    @Expose
    Double lng;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

}
