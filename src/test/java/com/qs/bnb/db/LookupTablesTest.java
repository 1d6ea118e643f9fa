/*
 * Exercises the SQLite lookup tables through the operator singletons, which go through the app's
 * content provider under Robolectric. The tests check the order rows come back in. They check that
 * deleteAll followed by insert leaves only the new rows, and that saving a user keeps a single
 * row. They also check that queryFirst closes the cursor it gets. That last check puts a recording
 * provider in place of the real one, so every cursor handed out can be inspected afterwards.
 */
package com.qs.bnb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qs.bnb.db.table.BnbDB;
import com.qs.bnb.db.table.CategoryField;
import com.qs.bnb.db.table.PlatFormOperator;
import com.qs.bnb.db.table.SiftingOperator;
import com.qs.bnb.db.table.SiftingTypeField;
import com.qs.bnb.db.table.UserInfoField;
import com.qs.bnb.db.table.UserInfoOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The lookup tables live in SQLite behind the app's "qsbnbdb" content provider. */
@RunWith(RobolectricTestRunner.class)
public class LookupTablesTest {

    /**
     * Only id and name are set; every other field keeps its default.
     */
    private static CategoryField platform(int id, String name) {
        CategoryField f = new CategoryField();
        f.setId(id);
        f.setName(name);
        return f;
    }

    private static SiftingTypeField sifting(long id, String main, String sub) {
        SiftingTypeField f = new SiftingTypeField();
        f.setID(id);
        f.setMainName(main);
        f.setSubName(sub);
        return f;
    }

    @Test
    public void rowsSavedThroughTheProviderComeBackNewestFirst() {
        PlatFormOperator operator = PlatFormOperator.Companion.getInstance();
        ArrayList<CategoryField> rows = new ArrayList<>();
        rows.add(platform(1, "Airbnb"));
        rows.add(platform(3, "途家"));
        operator.insert(rows);

        ArrayList<CategoryField> read = operator.queryAll();
        assertEquals(2, read.size());
        assertEquals("途家", read.get(0).getName());
        assertEquals(3, read.get(0).getId());
        assertEquals("Airbnb", read.get(1).getName());
    }

    @Test
    public void aReplacedTableKeepsOnlyTheNewRows() throws Exception {
        SiftingOperator operator = SiftingOperator.Companion.getInstance();
        ArrayList<SiftingTypeField> old = new ArrayList<>();
        old.add(sifting(1001, "支出", "房租"));
        old.add(sifting(1002, "支出", "宽带"));
        operator.insertViaBatch(old);

        operator.deleteAll();
        ArrayList<SiftingTypeField> fresh = new ArrayList<>();
        fresh.add(sifting(4, "收入", "订单收入"));
        operator.insert(fresh);

        ArrayList<SiftingTypeField> read = operator.queryAll();
        assertEquals(1, read.size());
        assertEquals(4L, read.get(0).getID());
        assertEquals("收入", read.get(0).getMainName());
        assertEquals("订单收入", read.get(0).getSubName());
    }

    @Test
    public void savingAUserReplacesTheSignedInOne() {
        UserInfoOperator operator = UserInfoOperator.Companion.getInstance();
        operator.save(user(7, "first"));
        operator.save(user(8, "second"));

        UserInfoField current = operator.queryFirst();
        assertEquals("second", current.getName());
        assertEquals(8L, current.getId());
        assertEquals(1, operator.queryAll().size());
    }

    @Test
    public void queryFirstClosesItsCursor() {
        // The user is saved before the wrapper is registered, so only the query below passes
        // through it.
        UserInfoOperator operator = UserInfoOperator.Companion.getInstance();
        operator.save(user(7, "first"));
        ContentProvider db = Robolectric.setupContentProvider(BnbDB.class);
        List<Cursor> opened = new ArrayList<>();
        // Registered after setupContentProvider under the same authority, the wrapper receives the
        // resolver's calls and forwards each query to the real provider. It records every returned
        // cursor, so the asserts can demand exactly one query whose cursor is closed by the time
        // queryFirst returns.
        ShadowContentResolver.registerProviderInternal("qsbnbdb", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                Cursor c = db.query(uri, projection, selection, args, order);
                opened.add(c);
                return c;
            }
            // Only query is reached in this test; the other callbacks return empty results.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        assertEquals("first", operator.queryFirst().getName());
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).isClosed());
    }

    private static UserInfoField user(long id, String name) {
        UserInfoField f = new UserInfoField();
        f.setId(id);
        f.setName(name);
        f.setRealName("");
        f.setEmail(name + "@example.com");
        f.setPlace("1");
        f.setPlaceName("北京");
        f.setLandlord(0);
        return f;
    }
}
