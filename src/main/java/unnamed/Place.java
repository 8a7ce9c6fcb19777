/*
 * Gson model of one place result: geometry, three identifier strings, name, icon, opening hours,
 * photos, rating, price level, type tags and vicinity. PlacesRequester appends lists of these to
 * the response kept in PlacesCache. Nested objects, strings and boxed numbers stay null when the
 * reply leaves them out. The photos and types lists start empty, so missing keys give empty lists.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Place {

    /**
     * Reading a position takes getGeometry().getLocation() and then getLat() or getLng(), and each
     * step may return null.
     */
    @SerializedName("geometry")
    @Expose
    Geometry geometry;

    @SerializedName("icon")
    @Expose
    String icon;

    /**
     * id, place_id and reference are bound independently; nothing checks that they agree.
     */
    @SerializedName("id")
    @Expose
    String id;

    @SerializedName("name")
    @Expose
    String name;

    /**
     * Null when the reply has no opening_hours. Inside it, openNow is also null when open_now is
     * missing.
     */
    @SerializedName("opening_hours")
    @Expose
    OpeningHours openingHours;

    @SerializedName("photos")
    @Expose
    List<Photo2> photos = new ArrayList<Photo2>();

    @SerializedName("place_id")
    @Expose
    String placeId;

    /**
     * Boxed, so a place without a rating gives null rather than 0.
     */
    @SerializedName("rating")
    @Expose
    Double rating;

    @SerializedName("reference")
    @Expose
    String reference;

    @SerializedName("scope")
    @Expose
    String scope;

    @SerializedName("types")
    @Expose
    List<String> types = new ArrayList<String>();

    @SerializedName("vicinity")
    @Expose
    String vicinity;

    /**
     * Null when price_level is absent, which is distinct from a level of 0.
     */
    @SerializedName("price_level")
    @Expose
    Integer priceLevel;

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(OpeningHours openingHours) {
        this.openingHours = openingHours;
    }

    public List<Photo2> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo2> photos) {
        this.photos = photos;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    /** The text under the name in the place's map marker: its vicinity. */
    public String getSnippet() {
        // Reads the same field as getVicinity, so setVicinity also changes the snippet.
        return vicinity;
    }

    public Integer getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(Integer priceLevel) {
        this.priceLevel = priceLevel;
    }

}
