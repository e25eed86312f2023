/*
 * Robolectric tests of `UrticariaProvider` through the application's `ContentResolver`. URIs and
 * operations it does not serve must throw `IllegalArgumentException`, inserts must stamp
 * `_created` (and `_modified`, checked on diary rows), and an update through a row URI must change
 * only that row. `insertResult()` inserts a row holding only a result value into the given table
 * URI.
 */
package at.selroria.urtikaria.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UrticariaProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insertResult(Uri table, int result) {
        ContentValues values = new ContentValues();
        values.put("result", result);
        return resolver.insert(table, values);
    }

    @Test
    public void unknownUriThrowsOnEveryOperation() {
        // Appending "x/1" to the diary URI gives a path the provider does not match.
        Uri unknown = Uri.withAppendedPath(UrticariaProvider.URI_DIARY, "x/1");
        Runnable[] operations = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, new ContentValues()),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null),
                // a single row can't be inserted, and uct results can't be updated
                () -> resolver.insert(Uri.withAppendedPath(UrticariaProvider.URI_DIARY, "1"), new ContentValues()),
                () -> resolver.update(UrticariaProvider.URI_UCT, new ContentValues(), null, null)
        };
        for (Runnable operation : operations) {
            try {
                // `fail` throws an `AssertionError`, which is not an `IllegalArgumentException`,
                // so it escapes the catch and fails the test when an operation returns normally.
                operation.run();
                fail("no exception");
            } catch (IllegalArgumentException expected) {
                // thrown for the unknown URI
            }
        }
    }

    @Test
    public void insertStampsCreatedAndModified() {
        // Querying the URI returned by `insert` reads back that single row. On a fresh row
        // `_created` is non-null and equal to `_modified`.
        Cursor c = resolver.query(resolver.insert(UrticariaProvider.URI_DIARY, new ContentValues()),
                new String[]{"_created", "_modified"}, null, null, null);
        c.moveToFirst();
        assertNotNull(c.getString(0));
        assertEquals(c.getString(0), c.getString(1));
        c.close();

        c = resolver.query(insertResult(UrticariaProvider.URI_UFT, 3), new String[]{"_created", "result"}, null, null, null);
        c.moveToFirst();
        assertNotNull(c.getString(0));
        assertEquals(3, c.getInt(1));
        c.close();
    }

    @Test
    public void updateByUriChangesThatRowOnly() {
        ContentValues values = new ContentValues();
        values.put("food", "bread");
        // Two rows with the same food are inserted, and only the second is updated.
        Uri first = resolver.insert(UrticariaProvider.URI_DIARY, values);
        Uri second = resolver.insert(UrticariaProvider.URI_DIARY, new ContentValues(values));

        values.put("food", "milk");
        // The update reports exactly one changed row.
        assertEquals(1, resolver.update(second, values, null, null));

        // Sorted by ascending `_id`, so the first row is the first insert, and it must still read
        // "bread".
        Cursor c = resolver.query(UrticariaProvider.URI_DIARY, new String[]{"_id", "food"}, null, null, "_id ASC");
        c.moveToFirst();
        assertEquals(first.getLastPathSegment(), c.getString(0));
        assertEquals("bread", c.getString(1));
        c.moveToNext();
        assertEquals("milk", c.getString(1));
        c.close();
    }
}
