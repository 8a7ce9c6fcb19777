package unnamed;

/**
 * A point on the map as the Realtime Database stores it under a place's "location": latitude and
 * longitude in degrees, 0 until set.
 */
public class GeoPoint {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
