/*
 * Imitates an install stuck at database version 2. It opens the database, drops three tables, sets
 * the stored version to 2 and closes it. It then reopens the database through a fresh
 * DatabaseOperator and checks sqlite_master, so the upgrade handling that runs on that reopen must
 * bring all three tables back.
 */
package com.zalrilio.testbank.data;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** An install from database version 2 gets every table that versions 3 and 4 add. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void upgradeFromVersionTwoAddsLaterTables() {
        DatabaseOperator old = new DatabaseOperator();
        old.open(RuntimeEnvironment.getApplication());
        for (String table : new String[]{DatabaseOperator.Tables.TABLE_QUESTION,
                DatabaseOperator.Tables.TABLE_COLLECTION, DatabaseOperator.Tables.TABLE_USER_BEHAVIOR}) {
            // Table names are concatenated into the statement. The drop fails if a table is
            // missing, so the first open must have created all three.
            old.mDBInstance.execSQL("DROP TABLE " + table);
        }
        // setVersion writes SQLite's user_version, which is the number compared on the next open.
        old.mDBInstance.setVersion(2);
        old.close();

        DatabaseOperator upgraded = new DatabaseOperator();
        upgraded.open(RuntimeEnvironment.getApplication());
        Cursor tables = upgraded.mDBInstance.rawQuery("SELECT name FROM sqlite_master WHERE name IN (?, ?, ?)",
                new String[]{DatabaseOperator.Tables.TABLE_QUESTION, DatabaseOperator.Tables.TABLE_COLLECTION,
                        DatabaseOperator.Tables.TABLE_USER_BEHAVIOR});
        // Exactly three matching names means each table exists again after the reopen.
        assertEquals(3, tables.getCount());
        tables.close();
        upgraded.close();
    }
}
