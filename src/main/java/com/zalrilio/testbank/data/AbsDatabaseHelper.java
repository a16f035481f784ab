/*
 * Base for a SQLite database whose subclass supplies the file name, schema version and CREATE
 * statements. open() builds an inner SQLiteOpenHelper once and stores its database in mDBInstance
 * for subclasses to use. For a new file, the helper creates all tables in one transaction. For an
 * older file, it drops and recreates particular tables step by step. close() closes the helper but
 * keeps it for the next open().
 */
package com.zalrilio.testbank.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalrilio.testbank.StartApp;

import java.util.List;

abstract class AbsDatabaseHelper {

    private static final String TAG = AbsDatabaseHelper.class.getSimpleName();
    /**
     * Read once when the class loads, so later changes to StartApp.debug don't switch this class's
     * debug logging on or off.
     */
    private static final boolean DBG = StartApp.debug;

    /**
     * Handle that subclasses query. It is set by open(), left unchanged when the context is null,
     * and not cleared by close().
     */
    protected SQLiteDatabase mDBInstance = null;

    /**
     * Built by the first open() with a non-null context and reused afterwards.
     */
    private InterDBHelper mDBHelper = null;

    //-----------------------------------------------------------------------------------
    protected abstract String databaseName();
    /**
     * A value above the version stored in the file makes the helper call onUpgrade with the stored
     * value.
     */
    protected abstract int databaseVersion();
    /**
     * Statements run in list order within one transaction when the file is first created; a null
     * or empty list creates no tables.
     */
    protected abstract List<String> createTableList();
    //-----------------------------------------------------------------------------------

    public void open(Context ct) {
        if (DBG) Log.i(TAG, "open " + databaseName() + " database.");
        // A null context is only logged, so mDBInstance stays null on a first call.
        if (ct == null) {
            Log.i(TAG, "open() : the input params invalid!");
        } else {
            if (mDBHelper == null) {
                mDBHelper = new InterDBHelper(ct);
            }
            // The first access creates or upgrades the file through onCreate or onUpgrade.
            // getReadableDatabase normally returns a writable handle and falls back to read-only
            // only when writing isn't possible.
            mDBInstance = mDBHelper.getReadableDatabase();
        }
    }

    public void close() {
        if (DBG) Log.i(TAG, "close " + databaseName() + " database.");
        if (mDBHelper != null) {
            // The helper is kept, so a later open() reopens through the same instance.
            mDBHelper.close();
        }
    }

    //----------------------------
    private class InterDBHelper extends SQLiteOpenHelper {

        private final String TAG_INTER = InterDBHelper.class.getSimpleName();

        public InterDBHelper(Context ct) {
            super(ct, databaseName(), null, databaseVersion());
            if (DBG) Log.i(TAG_INTER, "create internal database help instance.");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DBG) Log.d(TAG_INTER, "start to creat database tables.");
            if (db == null) {
                Log.i(TAG_INTER, "onCreate() : the input params invalid!");
            } else {
                createTables(createTableList(), db);
            }
            if (DBG) Log.i(TAG_INTER, "end creat database tables.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DBG) Log.d(TAG_INTER, "upgrade database tables.");
            // Each version falls through to the upgrades of the later versions
            switch (oldVersion + 1) {
                // Worked example: oldVersion 1 enters case 2 and runs all three blocks; oldVersion
                // 3 enters case 4 and runs only the user behavior table block.
                case 2:
                    try {
                        db.beginTransaction();
                        // Dropping and then creating discards the old rows; nothing here copies
                        // data into the new table.
                        db.execSQL("drop table if exists task_details_complete_table");
                        // Uses the statement kept on DatabaseOperator.Tables instead of an inline
                        // schema.
                        db.execSQL(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.CREATE_TABLE);

                        db.execSQL("drop table if exists error_title_table");
                        db.execSQL("CREATE TABLE error_title_table (id INTEGER NOT NULL PRIMARY KEY, "
                                + "error_id Long );");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        // Errors are caught per block, so a failure is printed and the
                        // fall-through still continues to the next case.
                        if (DBG) Log.d("SLEnglish", "excute sql error:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                case 3:
                    try {
                        db.beginTransaction();
                        db.execSQL("drop table if exists question_table");
                        // Upgraded installs get this inline schema, while new installs get
                        // whatever createTableList() returns, so the two have to be edited
                        // together.
                        db.execSQL("CREATE TABLE question_table (id INTEGER NOT NULL PRIMARY KEY, "
                                + "level_id INTEGER, user_id TEXT, task_id TEXT, ids TEXT, unit TEXT, part TEXT, "
                                + "times INTEGER, right_answer TEXT, user_answer TEXT, isRight TEXT, indexs TEXT, "
                                + "totalCount TEXT, time INTEGER );");
                        db.execSQL("drop table if exists collect_table");
                        db.execSQL("CREATE TABLE collect_table (id INTEGER NOT NULL PRIMARY KEY, "
                                + "name TEXT, level_id INTEGER, user_id TEXT, ids TEXT, times INTEGER, right_answer TEXT, user_answer TEXT, isRight TEXT, "
                                + "indexs TEXT, totalCount TEXT, time INTEGER );");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        if (DBG) Log.d("SLEnglish", "excute sql error:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                case 4:
                    try {
                        db.beginTransaction();
                        db.execSQL("drop table if exists user_behavior_table");
                        db.execSQL("CREATE TABLE user_behavior_table (id INTEGER NOT NULL PRIMARY KEY, "
                                + "behavior_type INTEGER, resource_code INTEGER, os_version TEXT, client_version TEXT, device_type TEXT, "
                                + "start_time INTEGER, end_time INTEGER, active_duration INTEGER );");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        if (DBG) Log.d("SLEnglish", "excute sql error:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    // Only case 4 breaks. An oldVersion of 4 or above reaches default and changes
                    // nothing.
                    break;
                default:
                    break;
            }
        }

        private void createTables(List<String> tables, SQLiteDatabase db) {
            // Bad input is only logged, so onCreate leaves the new file without tables while the
            // helper still records the version.
            if (tables == null || tables.isEmpty() || db == null) {
                Log.e(TAG_INTER, "createTables() : the input params invalid!");
                return;
            }
            // All statements share one transaction: if any throws, the transaction isn't marked
            // successful and endTransaction rolls back the whole batch.
            try {
                db.beginTransaction();
                for (String t : tables) {
                    if (DBG) Log.d(TAG_INTER, "excute sql:" + t);
                    db.execSQL(t);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (DBG) Log.d(TAG_INTER, "excute sql error:" + e.toString());
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

    }

}
