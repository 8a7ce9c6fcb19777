package unnamed;

/**
 * What a personal place still needs written to the database: all of it, its fields, its fields and
 * photo, or its removal.
 */
public enum SyncStatus {
    NEW_SYNC_PENDING,
    UPDATED_SYNC_PENDING,
    UPDATED_WITH_PHOTO_SYNC_PENDING,
    DELETED
}
