/*
 * Exercises the places content provider through the application's ContentResolver: bulk and single
 * inserts, a filtered sorted query and deleting every row. It also checks how each call behaves
 * for a URI the provider does not match and for a batch with a null entry. Cursors opened before
 * an insert or delete are checked to still read, and count opens and closes a fresh cursor each
 * time.
 */
package com.EvmeBex.WAMLibrary.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacesProviderTest {

    /**
     * Each test starts with an empty provider, which is why the single insert after the two bulk
     * rows gets id 3.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Only name, ref_id and displacement vary; displacement is the one integer value, used below
     * for filtering and ordering.
     */
    private static ContentValues place(String name, int displacement) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", "44.4");
        values.put("longitude", "8.9");
        values.put("ref_id", "id-" + name);
        values.put("rating", "4.5");
        values.put("short_address", "Via Roma");
        values.put("types", "[\"cafe\"]");
        values.put("localised_types", "CAFE");
        values.put("displacement", displacement);
        return values;
    }

    private int count() {
        Cursor cursor = resolver.query(PlacesProvider.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void storesQueriesAndClearsTheSearchResults() {
        // bulkInsert returns how many rows it stored.
        assertEquals(2, resolver.bulkInsert(PlacesProvider.CONTENT_URI,
                new ContentValues[]{place("Bar A", 120), place("Bar B", 40)}));
        // A cursor still open while a row is inserted stays readable, and the insert names the row.
        Cursor open = resolver.query(PlacesProvider.CONTENT_URI, null, null, null, null);
        Uri row = resolver.insert(PlacesProvider.CONTENT_URI, place("Cafe C", 300));
        // The cursor opened before the insert counts three, the new row included.
        assertEquals(3, open.getCount());
        open.close();
        // The two bulk rows took ids 1 and 2, so the inserted row's URI ends in 3.
        assertEquals(Uri.withAppendedPath(PlacesProvider.CONTENT_URI, "3"), row);

        // Only 120 and 40 are below 200, and ordering by displacement puts the row at 40 first.
        Cursor cursor = resolver.query(PlacesProvider.CONTENT_URI, null, "displacement < ?",
                new String[]{"200"}, "displacement");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Bar B", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("id-Bar B", cursor.getString(cursor.getColumnIndex("ref_id")));
        assertEquals(40, cursor.getInt(cursor.getColumnIndex("displacement")));
        cursor.close();

        // The search screens clear the previous results with the selection "1". A cursor still
        // open meanwhile stays readable too.
        open = resolver.query(PlacesProvider.CONTENT_URI, null, null, null, null);
        // The selection "1" is true for every row, so all three go and delete returns 3.
        assertEquals(3, resolver.delete(PlacesProvider.CONTENT_URI, "1", null));
        // Counted after the delete, the cursor opened earlier now sees no rows.
        assertEquals(0, open.getCount());
        open.close();
    }

    @Test
    public void unknownUrisAndFailedBatchesStoreNothing() {
        // The provider's authority with a path it does not match: query gives null, bulkInsert
        // stores 0 and insert stores nothing.
        Uri unknown = Uri.parse("content://com.EvmeBex.WorldAroundMe.providers.PlacesProvider/hotels");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.bulkInsert(unknown, new ContentValues[]{place("Bar A", 1)}));
        resolver.insert(unknown, place("Bar A", 1));
        assertEquals(0, count());

        // A result the search skipped leaves an empty slot: the whole batch is rolled back.
        try {
            // The null slot makes the batch throw SQLException, and the count stays 0, so the
            // first row was undone too.
            resolver.bulkInsert(PlacesProvider.CONTENT_URI, new ContentValues[]{place("Bar A", 1), null});
            fail();
        } catch (SQLException expected) {
        }
        assertEquals(0, count());
    }
}
