/*
 * Gson model wrapping one location point, read from the JSON key "location"; the point is null
 * when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geometry {

    @SerializedName("location")
    @Expose
    LatLng2 location;

    public LatLng2 getLocation() {
        return location;
    }

    public void setLocation(LatLng2 location) {
        this.location = location;
    }

}
