/*
 * Robolectric tests of SplashActivity.copyDbFile, which installs the bundled natives_v2.db asset.
 * The first test builds old natives_v1.db files holding one row in each of two tables, runs the
 * copy and checks the recorded database version, the removed old file and the rows carried into
 * the new file. The second checks that a repeated copy keeps an existing file and restores a
 * deleted one from the asset.
 */
package com.drarizo.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drarizo.natives.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fixed path under the app's data folder where copyDbFile is expected to write; the tests
     * read it back directly.
     */
    private final File newDb = new File("/data/data/com.drarizo.natives/databases/natives_v2.db");
    private final File oldDb = new File(newDb.getParentFile(), "natives_v1.db");
    private byte[] asset;

    /**
     * Runs before and after each test so neither sees the other's files, and rereads the asset
     * bytes that the second test compares with the restored file.
     */
    @Before
    @After
    public void clean() throws Exception {
        newDb.delete();
        oldDb.delete();
        try (InputStream in = app.getAssets().open("natives_v2.db")) {
            asset = in.readAllBytes();
        }
    }

    @Test
    public void copiesTheBundledDatabaseWithTheOldRows() throws Exception {
        // copyDbFile looks for the old file at its fixed path; DbCore opens it through the context.
        for (File file : new File[]{oldDb, app.getDatabasePath("natives_v1.db")}) {
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE T_COD_COLLECTION (ID, TYPE, DATAID, KEYJSON, COLLECTIONTIME)");
            db.execSQL("CREATE TABLE T_COD_CALCRESULT (ID, DATAID, KEYJSON, COLLECTIONTIME)");
            db.execSQL("INSERT INTO T_COD_COLLECTION VALUES (?, ?, ?, ?, ?)", new Object[]{"1", "a", "d1", "{}", "2026-01-01"});
            db.execSQL("INSERT INTO T_COD_CALCRESULT VALUES (?, ?, ?, ?)", new Object[]{"2", "d2", "{}", "2026-01-02"});
            db.close();
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.copyDbFile();
        assertEquals(app.getString(R.string.dataBaseNewVersion), SPUtil.get(app, "dataBaseVersion", ""));
        assertFalse(oldDb.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("a", DatabaseUtils.stringForQuery(db, "SELECT TYPE FROM T_COD_COLLECTION WHERE ID = '1'", null));
        assertEquals("d2", DatabaseUtils.stringForQuery(db, "SELECT DATAID FROM T_COD_CALCRESULT WHERE ID = '2'", null));
        db.close();
    }

    @Test
    public void sameVersionCopiesAgainOnlyWhenTheFileIsGone() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.copyDbFile();
        // Overwriting with one byte shows whether the next copy replaces the file; with the
        // recorded version unchanged and the file present, it must stay as written.
        Files.write(newDb.toPath(), new byte[]{7});
        splash.copyDbFile();
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(newDb.toPath()));
        newDb.delete();
        splash.copyDbFile();
        assertArrayEquals(asset, Files.readAllBytes(newDb.toPath()));
    }
}
