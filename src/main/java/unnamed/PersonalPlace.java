/*
 * A mutable holder: id and createdAt are final and fixed by the constructor, while every other
 * field has a setter that makes no check, so any of them can be null. The setters never touch
 * updatedAt or syncStatus, so these change only when set directly. Equality is the default
 * identity, since equals is not overridden.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * A private place of one user: kept under personal_places/{userId}/{id}, its photo in storage at
 * photoUrl. The photo bitmap and the sync status live only on the device.
 */
public class PersonalPlace {

    private final String id;
    private String name;
    /**
     * The point is a Coordinates object; setLatLng swaps the whole object, since Coordinates
     * itself cannot change.
     */
    private Coordinates latLng;
    private String address;
    private String note;
    /**
     * The decoded photo, while photoUrl is the address of the stored copy; the two are set
     * separately, so either can be present without the other.
     */
    private Bitmap photo;
    private String userId;
    private String photoUrl;
    /**
     * Final with no setter, but the Date object is stored as given, so a caller holding it can
     * still change its time.
     */
    private final Date createdAt;
    private Date updatedAt;
    private SyncStatus syncStatus;

    public PersonalPlace(String id, String name, Coordinates latLng, String address, String note, Bitmap photo,
                         String userId, String photoUrl, Date createdAt, Date updatedAt, SyncStatus syncStatus) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.address = address;
        this.note = note;
        this.photo = photo;
        this.userId = userId;
        this.photoUrl = photoUrl;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncStatus = syncStatus;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Coordinates getLatLng() {
        return latLng;
    }

    public void setLatLng(Coordinates latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
}
