/*
 * Keeps the app's local SQLite data. The nested Tables class holds each table's name, column names
 * and CREATE statement, and createTableList, databaseName and databaseVersion pass these to the
 * inherited AbsDatabaseHelper, whose mDBInstance handle every other method uses. Most writers
 * query by a natural key, then update every matching row if one exists or insert a new row
 * otherwise. Cached objects go through SerializeUtil into BLOB columns with a millisecond
 * timestamp, and the cache readers delete and drop entries older than MAX_VALIDATE_TIME. Some
 * calls depend on order, such as setTestData before setTestTime and queryUserBehaviors before
 * deleteUserBehaviors.
 */
package com.zalrilio.testbank.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.entity.WordObject;
import com.zalrilio.testbank.personal.entity.TestCompleteEntity;
import com.zalrilio.testbank.utils.SerializeUtil;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Package-private and final, so only classes in this package can use it and none can extend it.
 * None of its methods is synchronized; each runs its queries on the caller's thread against
 * mDBInstance.
 */
final class DatabaseOperator extends AbsDatabaseHelper {

    /**
     * Log tag for the settings and table-list messages; a few cache and clear messages use a fixed
     * literal tag instead.
     */
    private static final String TAG = DatabaseOperator.class.getSimpleName();
    /**
     * A compile-time true constant, so every if (DBG) log and stack trace below runs; with false
     * the compiler drops those blocks entirely.
     */
    private static final boolean DBG = true;

    /**
     * File name handed to the base class through databaseName.
     */
    static final String DATABASE_NAME = "julvhuxin.db";
    /**
     * Schema version reported to the base class by databaseVersion; nothing else in this class
     * reads it.
     */
    static final int DATABASE_VERSION = 4;

    /**
     * Groups the table names with one nested class per table; each nested class lists that table's
     * column names and a CREATE_TABLE statement built from them. Queries use the same constants,
     * so renaming a column constant changes both the DDL and every query at once, while a database
     * created earlier keeps the old column name. The tables use their own id column, not the _id
     * that BaseColumns declares.
     */
    static final class Tables {

        /**
         * Key/value table read by getSettingsValue and written by saveSettings.
         */
        public static String TABLE_MAP_SET = "settings";
        /**
         * Serialized single-object cache written by the setSingleData overloads, read by the
         * getSingleData overloads and emptied by ClearCacheData.
         */
        public static String TABLE_SINGLE_DATA = "single_data_table";
        /**
         * Same layout as the single-data table, but ClearCacheData leaves it alone, so entries
         * here go only when getSingleConfigData finds them expired.
         */
        public static String TABLE_SINGLE_CONFIG = "single_config_table";
        /**
         * Paged cache addressed by key, page and category through getMutipleData and
         * setMutipleData.
         */
        public static String TABLE_MUTIPLE_DATA = "mutiple_data_table";
        public static String TABLE_LEVEL_RESULT = "level_result_table";
        public static String TABLE_LEVEL = "level_table";
        /**
         * Error words with a soft-delete flag and a repeat counter; see setErrorWord and
         * deleteErrorWord.
         */
        public static String TABLE_WORD_ERROR = "word_error_table";
        /**
         * Practice errors addressed by practice_auto together with level_id.
         */
        public static String TABLE_PRACTICE_ERROR = "practice_error_table";

        public static String TABLE_TASK_COMPLETE = "task_complete_table";
        public static String TABLE_TASK_REDO = "task_redo_table";
        /**
         * Per-question answer records, keyed on six columns by setSingleTaskDetailsData.
         */
        public static String TABLE_TASK_DETAILS_COMPLETE = "task_details_complete_table";
        /**
         * One row per question of a test; setTestData inserts the rows and setTestTime later
         * stamps their times.
         */
        public static String TABLE_TEST = "test_table";


        /**
         * Favourites; every row written here carries the name 'collect'.
         */
        public static final String TABLE_COLLECTION = "collect_table";
        /**
         * Flat list of error ids with no other data.
         */
        public static final String TABLE_ERROR_TITLE = "error_title_table";
        /**
         * Question answers, keyed like the task-details table but without part.
         */
        public static final String TABLE_QUESTION = "question_table";
        /**
         * Usage records; their primary-id order bounds deleteUserBehaviors.
         */
        public static final String TABLE_USER_BEHAVIOR = "user_behavior_table";

        /**
         * The key column has no UNIQUE constraint; saveSettings keeps one row per key by checking
         * for it before inserting.
         */
        public static class MAP_SET implements BaseColumns {
            /**
             * Declared INTEGER PRIMARY KEY, so SQLite fills it with the rowid when an insert
             * leaves it out, as every insert in this class does.
             */
            public static final String ID = "id";
            public static final String KEY = "key";
            public static final String VALUE = "value";

            /**
             * Both key and value are NOT NULL; saving a null value makes insert report -1, which
             * saveSettings logs as a failure.
             */
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_MAP_SET
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + KEY + " TEXT NOT NULL,"
                    + VALUE + " TEXT NOT NULL"
                    + ");";
        }

        /**
         * The time column holds the decimal digits of System.currentTimeMillis as TEXT, and the
         * readers parse it back with Long.parseLong; version is the only nullable column.
         */
        public static class CACB_SINGLE_DATA implements BaseColumns {
            public static final String ID = "id";
            /**
             * Not unique in the schema; the setters keep a single row per key by updating every
             * matching row instead of inserting again.
             */
            public static final String KEY = "single_key";
            public static final String DATA = "single_data";
            public static final String TIME = "single_time";
            /**
             * Only the three-argument setSingleData stores a real version; the other writers store
             * an empty string.
             */
            public static final String VERSION = "single_version";

            /**
             * DATA holds the bytes from SerializeUtil.serializeObject and must not be null.
             */
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_SINGLE_DATA
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + KEY + " TEXT NOT NULL,"
                    + DATA + " BLOB NOT NULL,"
                    + TIME + " TEXT NOT NULL,"
                    + VERSION + " TEXT"
                    + ");";
        }

        /**
         * Column names repeat those of CACB_SINGLE_DATA exactly, single_ prefixes included; only
         * the table differs.
         */
        public static class CACB_SINGLE_CONFIG implements BaseColumns {
            public static final String ID = "id";
            public static final String KEY = "single_key";
            public static final String DATA = "single_data";
            public static final String TIME = "single_time";
            public static final String VERSION = "single_version";

            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_SINGLE_CONFIG
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + KEY + " TEXT NOT NULL,"
                    + DATA + " BLOB NOT NULL,"
                    + TIME + " TEXT NOT NULL,"
                    + VERSION + " TEXT"
                    + ");";
        }

        /**
         * Adds category and page to the key. The where clauses pass the page as text, and SQLite
         * converts it through the INTEGER column's affinity, so page 2 matches a stored 2.
         */
        public static class CACB_MUTIPLE_DATA implements BaseColumns {
            public static final String ID = "id";
            public static final String KEY = "mutiple_key";
            /**
             * Stored as an empty string rather than null when setMutipleData inserts without a
             * category.
             */
            public static final String CATE = "mutiple_cate";
            public static final String PAGE = "mutiple_page";
            public static final String DATA = "mutiple_data";
            public static final String TIME = "mutiple_time";
            public static final String VERSION = "mutiple_version";

            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_MUTIPLE_DATA
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + KEY + " TEXT NOT NULL,"
                    + CATE + " TEXT NOT NULL,"
                    + PAGE + " INTEGER NOT NULL,"
                    + DATA + " BLOB NOT NULL,"
                    + TIME + " TEXT NOT NULL,"
                    + VERSION + " TEXT"
                    + ");";
        }

        public static class CACB_LEVEL_RESULT implements BaseColumns {
            public static final String ID = "id";
            public static final String LEVEL_ID = "level_id";
            public static final String USER_ID = "user_id";
            public static final String LEVEL_SCORE = "level_result_score";
            public static final String LEVEL_STAR = "level_result_star";
            public static final String TIME = "level_result_time";
            public static final String VERSION = "level_result_version";

            /**
             * Column order in this statement differs from the order of the constants; queries here
             * name their columns, so the order only matters to code that reads by position.
             */
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_LEVEL_RESULT
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + USER_ID + " TEXT NOT NULL,"
                    + LEVEL_SCORE + " TEXT NOT NULL,"
                    + LEVEL_STAR + " INTEGER NOT NULL,"
                    + LEVEL_ID + " INTEGER NOT NULL,"
                    + TIME + " TEXT NOT NULL,"
                    + VERSION + " TEXT"
                    + ");";
        }

        public static class CACB_LEVEL implements BaseColumns {
            public static final String ID = "id";
            public static final String LEVEL_NAME = "level_name";
            public static final String TIME = "level_time";
            public static final String VERSION = "level_version";

            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_LEVEL
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_NAME + " TEXT NOT NULL,"
                    + TIME + " TEXT NOT NULL,"
                    + VERSION + " TEXT"
                    + ");";
        }

        /**
         * WORD_AUTO is the lookup key in every word-error method, ERROR_WORD and ERROR_DATA carry
         * the payload, and IS_DELETE and ERROR_TIMES track visibility and repeats.
         */
        public static class CACB_WORD_ERROR implements BaseColumns {
            public static final String ID = "id";
            public static final String ERROR_WORD = "error_word";
            public static final String ERROR_DATA = "error_data";
            public static final String WORD_AUTO = "word_auto";
            /**
             * 0 while visible, 1 after deleteErrorWord; getErrorWordList returns only rows with 0.
             */
            public static final String IS_DELETE = "is_delete";
            /**
             * Starts at 0 on the first error and grows by 1 for each repeat, so it counts repeats
             * rather than total errors.
             */
            public static final String ERROR_TIMES = "error_times";
            /**
             * Filled from WordObject.type and used as the level filter by the list and bulk-delete
             * methods.
             */
            public static final String LEVEL_ID = "level_id";

            /**
             * Every column is NOT NULL, so the insert in setErrorWord must supply each one, the
             * zero count and zero flag included.
             */
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_WORD_ERROR
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_ID + " INTEGER NOT NULL,"
                    + ERROR_WORD + " TEXT NOT NULL,"
                    + WORD_AUTO + " TEXT NOT NULL,"
                    + ERROR_DATA + " BLOB NOT NULL,"
                    + IS_DELETE + " INTEGER NOT NULL,"
                    + ERROR_TIMES + " INTEGER NOT NULL"
                    + ");";
        }

        /**
         * Keyed by practice_auto together with level_id; EVALUATION_SCORE is the only nullable
         * column besides the primary key.
         */
        public static class CACB_PRACTICE_ERROR implements BaseColumns {
            public static final String ID = "id";
            public static final String ERROR_DATA = "error_data";
            public static final String LEVEL_ID = "level_id";
            public static final String PRACTICE_AUTO = "practice_auto";
            public static final String SCORE = "score";
            public static final String EVALUATION_SCORE = "evaluation_score";
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_PRACTICE_ERROR
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_ID + " INTEGER NOT NULL,"
                    + PRACTICE_AUTO + " TEXT NOT NULL,"
                    + ERROR_DATA + " BLOB NOT NULL,"
                    + SCORE + " INTEGER NOT NULL,"
                    + EVALUATION_SCORE + " INTEGER"
                    + ");";
        }

        public static class CACB_TASK_COMPLETE implements BaseColumns {
            public static final String ID = "id";
            public static final String LEVEL_ID = "level_id";
            public static final String USER_ID = "user_id";
            public static final String TASK_ID = "task_id";
            public static final String UNIT = "unit";
            public static final String PART = "part";
            public static final String TIMES = "times";
            public static final String RIGHT_NUMS = "right_nums";
            public static final String COMPLETE_NUMS = "complete_nums";
            public static final String TOTAL_NUMS = "total_nums";
            public static final String START_TIME = "start_time";
            public static final String END_TIME = "end_time";
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_TASK_COMPLETE
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_ID + " INTEGER NOT NULL,"
                    + USER_ID + " String NOT NULL,"
                    + TASK_ID + " String NOT NULL,"
                    + UNIT + " TEXT NOT NULL,"
                    + PART + " TEXT NOT NULL,"
                    + TIMES + " INTEGER NOT NULL,"
                    + RIGHT_NUMS + " INTEGER,"
                    + COMPLETE_NUMS + " INTEGER,"
                    + START_TIME + " String,"
                    + END_TIME + " String,"
                    + TOTAL_NUMS + " INTEGER"
                    + ");";
        }

        public static class CACB_TASK_REDO implements BaseColumns {
            public static final String ID = "id";
            public static final String LEVEL_ID = "level_id";
            public static final String USER_ID = "user_id";
            public static final String TASK_ID = "task_id";
            public static final String UNIT = "unit";
            public static final String PART = "part";
            public static final String TIMES = "times";
            public static final String RIGHT_NUMS = "right_nums";
            public static final String COMPLETE_NUMS = "complete_nums";
            public static final String TOTAL_NUMS = "total_nums";
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_TASK_REDO
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_ID + " INTEGER NOT NULL,"
                    + USER_ID + " String NOT NULL,"
                    + TASK_ID + " String NOT NULL,"
                    + UNIT + " TEXT NOT NULL,"
                    + PART + " TEXT NOT NULL,"
                    + TIMES + " INTEGER NOT NULL,"
                    + RIGHT_NUMS + " INTEGER,"
                    + COMPLETE_NUMS + " INTEGER,"
                    + TOTAL_NUMS + " INTEGER"
                    + ");";
        }

        /**
         * Every column except id is nullable here, unlike the task tables above;
         * setSingleTaskDetailsData treats level_id, task_id, ids, user_id, unit and part together
         * as a row's identity.
         */
        public static class CACB_TASK_DETAILS_COMPLETE implements BaseColumns {
            public static final String ID = "id";
            public static final String LEVEL_ID = "level_id";
            public static final String USER_ID = "user_id";
            public static final String TASK_ID = "task_id";
            /**
             * Identifies the question within the task and is one of the six key columns.
             */
            public static final String IDS = "ids";
            public static final String UNIT = "unit";
            public static final String PART = "part";
            /**
             * Set on insert only; the update branch of setSingleTaskDetailsData never writes it.
             */
            public static final String TIMES = "times";
            public static final String RIGHT_ANSWER = "right_answer";
            public static final String USER_ANSWER = "user_answer";
            /**
             * The column is named isRight here and in the question and collection tables, but
             * is_right in the test table.
             */
            public static final String IS_RIGHT = "isRight";
            public static final String INDEXS = "indexs";
            public static final String TOTALCOUNT = "totalCount";
            public static final String TIME = "time";
            /**
             * The type names String and STRING contain none of SQLite's affinity keywords, so
             * those columns get NUMERIC affinity: text that reads as a number, such as a task id
             * 305, is stored as the number, and bound text arguments are converted the same way
             * when compared, so lookups by String.valueOf still match.
             */
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_TASK_DETAILS_COMPLETE
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_ID + " INTEGER, "
                    + USER_ID + " String, "
                    + TASK_ID + " String, "
                    + IDS + " String, "
                    + UNIT + " TEXT, "
                    + PART + " TEXT, "
                    + TIMES + " INTEGER, "
                    + RIGHT_ANSWER + " STRING, "
                    + USER_ANSWER + " STRING, "
                    + IS_RIGHT + " String, "
                    + INDEXS + " String, "
                    + TOTALCOUNT + " String, "
                    + TIME + " INTEGER "
                    + ");";
        }

        /**
         * test_id groups the rows of one test and ids names the question each row records; both
         * are NOT NULL, so setTestData needs them set.
         */
        public static class CACB_TEST implements BaseColumns {
            public static final String ID = "id";
            public static final String TEST_ID = "test_id";
            public static final String USER_ID = "user_id";
            public static final String IDS = "ids";
            public static final String START_TIME = "start_time";
            public static final String END_TIME = "end_time";
            public static final String IS_RIGHT = "is_right";
            /**
             * START_TIME and END_TIME stay null on insert and are filled later by setTestTime.
             */
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_TEST
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + TEST_ID + " String NOT NULL, "
                    + USER_ID + " String, "
                    + IDS + " String NOT NULL, "
                    + START_TIME + " String, "
                    + END_TIME + " String, "
                    + IS_RIGHT + " INTEGER "
                    + ");";
        }

        /**
         * The declared type Long gives NUMERIC affinity, so the integer ids stored by
         * setErrorTitleId come back unchanged through getLong.
         */
        public static class CACB_ERROR_TITLE implements BaseColumns {

            public static final String ID = "id";
            public static final String ERROR_ID = "error_id";

            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_ERROR_TITLE
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + ERROR_ID + " Long )" + ";";

        }

        /**
         * setQuestionData matches rows on five columns; getQuestionData matches on task_id alone
         * or adds level, unit and part.
         */
        public static class CACB_QUESTION implements BaseColumns {
            public static final String ID = "id";
            public static final String USER_ID="user_id";
            /**
             * The constant is named QUESTION_ID but the column is task_id, the same name the
             * task-details table uses.
             */
            public static final String QUESTION_ID="task_id";
            public static final String LEVEL_ID = "level_id";
            public static final String IDS = "ids";
            public static final String UNIT = "unit";
            public static final String PART = "part";
            public static final String TIMES = "times";
            public static final String RIGHT_ANSWER = "right_answer";
            public static final String USER_ANSWER = "user_answer";
            public static final String IS_RIGHT = "isRight";
            public static final String INDEXS = "indexs";
            public static final String TOTALCOUNT = "totalCount";
            public static final String TIME = "time";
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_QUESTION
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + LEVEL_ID + " INTEGER, "
                    + USER_ID + " TEXT, "
                    + QUESTION_ID + " TEXT, "
                    + IDS + " TEXT, "
                    + UNIT + " TEXT, "
                    + PART + " TEXT, "
                    + TIMES + " INTEGER, "
                    + RIGHT_ANSWER + " TEXT, "
                    + USER_ANSWER + " TEXT, "
                    + IS_RIGHT + " TEXT, "
                    + INDEXS + " TEXT, "
                    + TOTALCOUNT + " TEXT, "
                    + TIME + " INTEGER "

                    + ");";

        }
        // 收藏表
        public static class CACB_COLLECTION implements BaseColumns {
            /**
             * No unit, part or task columns exist in this table; NAME works as a fixed marker that
             * every reader and writer here sets or tests as 'collect'.
             */
            public static final String ID = "id";
            public static final String USER_ID="user_id";
            public static final String NAME="name";
            public static final String LEVEL_ID = "level_id";
            public static final String IDS = "ids";
            public static final String TIMES = "times";
            public static final String RIGHT_ANSWER = "right_answer";
            public static final String USER_ANSWER = "user_answer";
            public static final String IS_RIGHT = "isRight";
            public static final String INDEXS = "indexs";
            public static final String TOTALCOUNT = "totalCount";
            public static final String TIME = "time";
            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_COLLECTION
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + NAME + " TEXT, "
                    + LEVEL_ID + " INTEGER, "
                    + USER_ID + " TEXT, "
                    + IDS + " TEXT, "
                    + TIMES + " INTEGER, "
                    + RIGHT_ANSWER + " TEXT, "
                    + USER_ANSWER + " TEXT, "
                    + IS_RIGHT + " TEXT, "
                    + INDEXS + " TEXT, "
                    + TOTALCOUNT + " TEXT, "
                    + TIME + " INTEGER "

                    + ");";

        }

        /**
         * START_TIME doubles as the lookup key in updateUserBehavior, and the id column bounds
         * deleteUserBehaviors.
         */
        public static class CACB_USER_BEHAVIOR implements BaseColumns {
            public static final String ID = "id";
            public static final String BEHAVIOR_TYPE = "behavior_type";
            public static final String RESOURCE_CODE = "resource_code";
            public static final String OS_VERSION = "os_version";
            public static final String CLIENT_VERSION = "client_version";
            public static final String DEVICE_TYPE = "device_type";
            public static final String START_TIME = "start_time";
            public static final String END_TIME = "end_time";
            public static final String ACTIVE_DURATION = "active_duration";


            public static final String CREATE_TABLE = "CREATE TABLE " + Tables.TABLE_USER_BEHAVIOR
                    + " (" + ID + " INTEGER NOT NULL PRIMARY KEY, "
                    + BEHAVIOR_TYPE + " INTEGER, "
                    + RESOURCE_CODE + " INTEGER, "
                    + OS_VERSION + " TEXT, "
                    + CLIENT_VERSION + " TEXT, "
                    + DEVICE_TYPE + " TEXT, "
                    + START_TIME + " INTEGER, "
                    + END_TIME + " INTEGER, "
                    + ACTIVE_DURATION + " INTEGER "
                    + ");";

        }
    }

    /**
     * Supplies the base class with the sixteen CREATE statements, one for each table in Tables. A
     * table left out of this list gets no CREATE statement from this class. The order carries no
     * meaning, since no statement references another table.
     */
    @Override
    protected final List<String> createTableList() {
        final List<String> tableList = new ArrayList<String>();
        tableList.add(Tables.CACB_SINGLE_DATA.CREATE_TABLE);
        tableList.add(Tables.CACB_SINGLE_CONFIG.CREATE_TABLE);
        tableList.add(Tables.CACB_MUTIPLE_DATA.CREATE_TABLE);
        tableList.add(Tables.MAP_SET.CREATE_TABLE);
        tableList.add(Tables.CACB_LEVEL_RESULT.CREATE_TABLE);
        tableList.add(Tables.CACB_LEVEL.CREATE_TABLE);
        tableList.add(Tables.CACB_WORD_ERROR.CREATE_TABLE);
        tableList.add(Tables.CACB_PRACTICE_ERROR.CREATE_TABLE);
        tableList.add(Tables.CACB_TASK_COMPLETE.CREATE_TABLE);
        tableList.add(Tables.CACB_TASK_REDO.CREATE_TABLE);
        tableList.add(Tables.CACB_TASK_DETAILS_COMPLETE.CREATE_TABLE);
        tableList.add(Tables.CACB_TEST.CREATE_TABLE);
        tableList.add(Tables.CACB_ERROR_TITLE.CREATE_TABLE);
        tableList.add(Tables.CACB_QUESTION.CREATE_TABLE);
        tableList.add(Tables.CACB_COLLECTION.CREATE_TABLE);
        tableList.add(Tables.CACB_USER_BEHAVIOR.CREATE_TABLE);
        // With DBG constant true, the full DDL is logged at debug level on every call.
        if (DBG) {
            Log.d(TAG, "TABLES : " + tableList.toString());
        }

        return tableList;
    }

    @Override
    protected final String databaseName() {
        return DATABASE_NAME;
    }

    @Override
    protected final int databaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Upsert for the settings table: it looks for rows with the key, updates all of them if any
     * exist and inserts one otherwise, so each saved key ends with its own row. The return value
     * is -1 on every path; the outcome shows only in the info logs.
     */
    protected long saveSettings(String key, String value) {
        final String sql = DatabaseOperator.Tables.MAP_SET.KEY + "= ?";
        // String.valueOf turns a null key into the text "null", so the lookup then looks for that
        // literal key.
        final String[] whereArgs = new String[] { String.valueOf(key) };
        final Cursor cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_MAP_SET,
                null, sql, whereArgs, null, null, null);
        // The cursor is needed only for its count, so it is closed before the write.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(DatabaseOperator.Tables.MAP_SET.VALUE, value);
            final String where = DatabaseOperator.Tables.MAP_SET.KEY + "= ?";

            if (DBG) {
                Log.i(TAG, "setCurrentType update " + where);
            }
            // The lookup's whereArgs is reused because the update's where clause is the same key
            // test.
            int ret = mDBInstance.update(DatabaseOperator.Tables.TABLE_MAP_SET,
                    values, where, whereArgs);
            // update returns the number of rows changed, which can exceed 1 if duplicate keys
            // exist.
            if (ret > 0) {
                if (DBG) {
                    Log.i(TAG, "setValue update " + value + " is ok");
                }
            } else {
                if (DBG) {
                    Log.i(TAG, "setValue update " + value + " is ng");
                }
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(DatabaseOperator.Tables.MAP_SET.KEY, key);
            values.put(DatabaseOperator.Tables.MAP_SET.VALUE, value);
            // insert returns the new row id, which starts at 1, or -1 when the row cannot be
            // written, such as a null value against the NOT NULL column.
            if (mDBInstance.insert(DatabaseOperator.Tables.TABLE_MAP_SET, null, values) > 0) {
                if (DBG) {
                    Log.i(TAG, "setValue insert " + value + " is ok");
                }
            } else {
                if (DBG) {
                    Log.i(TAG, "setValue insert " + value + " is ng");
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return -1l;
    }

    /**
     * Returns the value of the first row with the key, or null when no row matches or reading
     * fails.
     */
    public String getSettingsValue(String key) {
        String value = null;
        final String where = DatabaseOperator.Tables.MAP_SET.KEY + "= ?";
        final String[] whereArgs = new String[] { String.valueOf(key) };
        final Cursor cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_MAP_SET, null, where, whereArgs, null, null, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            try {
                // getColumnIndex returns -1 for a missing column and getString then throws; the
                // catch logs that and leaves value null.
                value = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.MAP_SET.VALUE));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            cursor.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Reads a cached config object: the first row for the key is checked for age, deleted and
     * reported as null if older than MAX_VALIDATE_TIME, and otherwise deserialized from its BLOB.
     * Any failure in the query or in deserializing also yields null, so null does not distinguish
     * a miss from an error.
     */
    public Object getSingleConfigData(String key) {
        final String where = DatabaseOperator.Tables.CACB_SINGLE_CONFIG.KEY + "=?";
        final String[] whereArgs = new String[] { String.valueOf(key) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_SINGLE_CONFIG, null, where, whereArgs, null, null, null);
            // moveToFirst fails on an empty cursor, which covers the no-row case without a
            // separate count.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            try {
                Long time = Long.parseLong(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.TIME)));
                // Example: a row stored at 1,000,000,000 ms and read at 1,604,800,000 ms is
                // exactly 604,800,000 ms old and still valid; one millisecond later the difference
                // exceeds the limit and the entry is removed.
                if ((System.currentTimeMillis() - time) > MAX_VALIDATE_TIME) {
                    try {
                        // Deletes every row with the key, not only the one read; a failed delete
                        // still returns null for this read.
                        mDBInstance.delete(DatabaseOperator.Tables.TABLE_SINGLE_CONFIG, where, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            } catch (Exception e) {     // unreadable time: the cached data is still returned
                e.printStackTrace();
            }
            // The stored class must still be readable by SerializeUtil; if deserializing throws,
            // the outer catch turns it into null.
            byte[] iostream = cursor.getBlob(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.DATA));
            return SerializeUtil.deserializeObject(iostream);
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
            return null;
        } finally {
            // The finally block closes the cursor on every return path, the early returns
            // included.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like getSingleConfigData on the single-data table but matches key and version
     * together, so a row written with another version, or with the empty version
     * setSingleData(key, data) stores, counts as a miss.
     */
    public Object getSingleData(String key, String verison) {
        final String where = DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY + "=? AND "
                + DatabaseOperator.Tables.CACB_SINGLE_DATA.VERSION + "=?";
        // A null version becomes the text "null" through String.valueOf, so it matches only rows
        // holding that text, never rows whose version is NULL, since = never matches NULL in SQL.
        final String[] whereArgs = new String[] { String.valueOf(key), String.valueOf(verison) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, where, whereArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            try {
                Long time = Long.parseLong(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_SINGLE_DATA.TIME)));
                // The expiry delete uses key and version, leaving rows for the same key that carry
                // other versions.
                if ((System.currentTimeMillis() - time) > MAX_VALIDATE_TIME) {
                    try {
                        mDBInstance.delete(DatabaseOperator.Tables.TABLE_SINGLE_DATA, where, whereArgs);
                        // This log uses a fixed tag and sits outside the DBG check, so it is
                        // written whatever DBG holds.
                        Log.i("tiger", "deleted getSingleData key=" + key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            } catch (Exception e) {     // unreadable time: the cached data is still returned
                e.printStackTrace();
            }
            byte[] iostream = cursor.getBlob(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_SINGLE_DATA.DATA));
            return SerializeUtil.deserializeObject(iostream);
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches on key alone, whatever version the row carries; the first matching row decides both
     * expiry and content.
     */
    public Object getSingleData(String key, Long dataTime) {
        final String where = DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY + "=?";
        final String[] whereArgs = new String[] { String.valueOf(key) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, where, whereArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            try {
                Long time = Long.parseLong(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_SINGLE_DATA.TIME)));
                if ((System.currentTimeMillis() - time) > MAX_VALIDATE_TIME) {
                    try {
                        // Here the delete uses the key alone, so one expired row removes every row
                        // for that key.
                        mDBInstance.delete(DatabaseOperator.Tables.TABLE_SINGLE_DATA, where, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            } catch (Exception e) {     // unreadable time: the cached data is still returned
                e.printStackTrace();
            }
            byte[] iostream = cursor.getBlob(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_SINGLE_DATA.DATA));
            return SerializeUtil.deserializeObject(iostream);
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Reads one page of the paged cache. With a non-empty cate the match is key, page and
     * category; with a null or empty cate the category is not tested and the first row for that
     * key and page is used, whatever its category.
     */
    public Object getMutipleData(String key, int page, String cate, Long dataTime) {
        String sql = DatabaseOperator.Tables.CACB_MUTIPLE_DATA.KEY + "=? AND " + DatabaseOperator.Tables.CACB_MUTIPLE_DATA.PAGE + "=?";
        String[] whereArgs = new String[] { String.valueOf(key), String.valueOf(page) };
        // TextUtils.isEmpty treats null and "" alike, so both mean no category filter.
        if (!TextUtils.isEmpty(cate)) {
            sql += " AND " + DatabaseOperator.Tables.CACB_MUTIPLE_DATA.CATE + "=? ";
            // whereArgs is rebuilt rather than extended so its length matches the three
            // placeholders.
            whereArgs = new String[] { String.valueOf(key), String.valueOf(page), cate };
        }
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_MUTIPLE_DATA, null, sql, whereArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            try {
                Long time = Long.parseLong(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.TIME)));
                // The expiry delete reuses the same clause and arguments, so with a category only
                // that category's page goes, and without one every category of that key and page
                // goes.
                if ((System.currentTimeMillis() - time) > MAX_VALIDATE_TIME) {
                    try {
                        mDBInstance.delete(DatabaseOperator.Tables.TABLE_MUTIPLE_DATA, sql, whereArgs);
                        Log.i("tiger", "deleted getMutipleData key=" + key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            } catch (Exception e) {     // unreadable time: the cached data is still returned
                e.printStackTrace();
            }
            byte[] iostream = cursor.getBlob(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.DATA));
            return SerializeUtil.deserializeObject(iostream);
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upsert into the config table: rows with the key are overwritten, otherwise one row is
     * inserted, each time with a fresh timestamp and an empty version. true means the update or
     * insert call returned without throwing; their row counts and ids do not affect it.
     */
    public boolean setSingleConfigData(String key, Object data) {
        boolean ret = false;
        final String where = DatabaseOperator.Tables.CACB_SINGLE_CONFIG.KEY + "=?";
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_SINGLE_CONFIG, null, where, new String[] { String.valueOf(key) }, null, null, null);
            ContentValues values = new ContentValues();
            // values are filled only after moveToFirst succeeds, which holds whenever the count is
            // positive.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.KEY, key);
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.DATA, SerializeUtil.serializeObject(data));
                    // The timestamp is stored as decimal text for Long.parseLong in the readers;
                    // rewriting it on update restarts the seven-day lifetime.
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.TIME, "" + System.currentTimeMillis());
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.VERSION, "");
                }
                // Updates every row with the key, so any duplicates all receive the same data.
                mDBInstance.update(DatabaseOperator.Tables.TABLE_SINGLE_CONFIG, values, DatabaseOperator.Tables.CACB_SINGLE_CONFIG.KEY + " = ?", new String[] { key });
                ret = true;
            } else {
                values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.KEY, key);
                values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.DATA, SerializeUtil.serializeObject(data));
                values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.TIME, "" + System.currentTimeMillis());
                values.put(DatabaseOperator.Tables.CACB_SINGLE_CONFIG.VERSION, "");
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_SINGLE_CONFIG, null, values);
                ret = true;
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Writes an empty version string, so getSingleData(key, version) finds these rows only when
     * asked for version "", while getSingleData(key, dataTime) finds them by key.
     */
    public boolean setSingleData(String key, Object data) {
        boolean ret = false;
        final String where = DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY + "=?";
        Cursor cursor = null;
        try {
            // Lookup and update both match the key only; version plays no part in choosing the
            // row.
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, where, new String[] { String.valueOf(key) }, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY, key);
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.DATA, SerializeUtil.serializeObject(data));
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.TIME, "" + System.currentTimeMillis());
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.VERSION, "");
                }
                // Because the match is on key only, this overwrite also replaces a version stored
                // earlier by the three-argument overload.
                mDBInstance.update(DatabaseOperator.Tables.TABLE_SINGLE_DATA, values, DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY + " = ?", new String[] { key });
                ret = true;
            } else {
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY, key);
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.DATA, SerializeUtil.serializeObject(data));
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.TIME, "" + System.currentTimeMillis());
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.VERSION, "");
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, values);
                ret = true;
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }


    /**
     * Same upsert keyed on key alone, but it stores the given version. A null version is stored as
     * NULL, since the column is nullable, and the version-matching reader then never finds the
     * row.
     */
    public boolean setSingleData(String key, Object data, String version) {
        boolean ret = false;
        final String where = DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY + "=?";
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, where, new String[] { String.valueOf(key) }, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY, key);
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.DATA, SerializeUtil.serializeObject(data));
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.TIME, "" + System.currentTimeMillis());
                    values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.VERSION, version);
                }
                mDBInstance.update(DatabaseOperator.Tables.TABLE_SINGLE_DATA, values, DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY + " = ?", new String[] { key });
                ret = true;
            } else {
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.KEY, key);
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.DATA, SerializeUtil.serializeObject(data));
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.TIME, "" + System.currentTimeMillis());
                values.put(DatabaseOperator.Tables.CACB_SINGLE_DATA.VERSION, version);
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, values);
                ret = true;
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }


    public boolean setMutipleData(String key, int page, String cate, Object data) {
        boolean ret = false;
        // Built exactly like the clause in getMutipleData, so reader and writer address the same
        // rows.
        String sql = DatabaseOperator.Tables.CACB_MUTIPLE_DATA.KEY + "=? AND " + DatabaseOperator.Tables.CACB_MUTIPLE_DATA.PAGE + "=?";
        String[] whereArgs = new String[] { String.valueOf(key), String.valueOf(page) };
        if (!TextUtils.isEmpty(cate)) {
            sql += " AND " + DatabaseOperator.Tables.CACB_MUTIPLE_DATA.CATE + "=? ";
            whereArgs = new String[] { String.valueOf(key), String.valueOf(page), cate };
        }
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_MUTIPLE_DATA, null, sql, whereArgs, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.KEY, key);
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.PAGE, page);
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.CATE, cate);
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.DATA, SerializeUtil.serializeObject(data));
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.TIME, "" + System.currentTimeMillis());
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.VERSION, "");
                }
                // The lookup's clause and arguments are reused, so with an empty cate the update
                // reaches every row of that key and page across categories.
                mDBInstance.update(DatabaseOperator.Tables.TABLE_MUTIPLE_DATA, values, sql, whereArgs);
                ret = true;
            } else {
                values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.KEY, key);
                values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.DATA, SerializeUtil.serializeObject(data));
                values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.PAGE, page);
                // The insert stores "" for a missing category because the column is NOT NULL;
                // later reads with an empty cate do not test the category anyway.
                if (!TextUtils.isEmpty(cate)) {
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.CATE, cate);
                } else {
                    values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.CATE, "");
                }
                values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.TIME, "" + System.currentTimeMillis());
                values.put(DatabaseOperator.Tables.CACB_MUTIPLE_DATA.VERSION, "");
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_MUTIPLE_DATA, null, values);
                ret = true;
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Empties the paged and single caches, leaving the config cache and every other table
     * untouched. It returns true only when the two delete counts add up to more than zero;
     * otherwise, or if a delete throws, it returns false.
     */
    protected boolean ClearCacheData() {
        try {
            int retMutiple = mDBInstance.delete(DatabaseOperator.Tables.TABLE_MUTIPLE_DATA, null, null);
            int retSingle = mDBInstance.delete(DatabaseOperator.Tables.TABLE_SINGLE_DATA, null, null);
            if ((retMutiple + retSingle) > 0) {
                Log.i("tiger", "ClearCacheData=" + (retMutiple + retSingle));
                return true;
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Upsert of one answer record keyed on level, task, ids, user, unit and part. An existing row
     * gets new answer, index and count fields while keeping its key columns and times; a new row
     * gets every field. Exceptions are caught and dropped without logging, so a failed write
     * leaves no trace.
     */
    public void setSingleTaskDetailsData(TaskDetailsEntity entity) {
        String where = DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.LEVEL_ID + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TASK_ID + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.IDS + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.USER_ID + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.UNIT + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.PART + " = ? ";
        // levelId is bound as decimal text; the INTEGER column's affinity converts it for the
        // comparison, so 5 matches a stored 5.
        String[] whereArgs = new String[] { String.valueOf(entity.levelId), String.valueOf(entity.taskId),
                String.valueOf(entity.ids), String.valueOf(entity.userId), String.valueOf(entity.unit),
                String.valueOf(entity.part) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_TASK_DETAILS_COMPLETE, null, where, whereArgs, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {

                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.RIGHT_ANSWER, entity.right_answer);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.USER_ANSWER, entity.user_answer);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.IS_RIGHT, entity.isRight);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.INDEXS, entity.indexs);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TOTALCOUNT, entity.totalCount);
                // a zero time keeps the stored one
                if (entity.time.intValue() != 0) {
                    values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TIME, entity.time);
                }
                // The lookup's clause and arguments are reused, so every row sharing the
                // six-column key gets the same update.
                mDBInstance.update(DatabaseOperator.Tables.TABLE_TASK_DETAILS_COMPLETE, values, where, whereArgs);

            }
            else{
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TASK_ID, entity.taskId);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.IDS, entity.ids);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.LEVEL_ID, entity.levelId);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.PART, entity.part);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.UNIT, entity.unit);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.USER_ID, entity.userId);
                // times is written only here, on insert; the update branch never changes it.
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TIMES, entity.times);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.RIGHT_ANSWER, entity.right_answer);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.USER_ANSWER, entity.user_answer);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.IS_RIGHT, entity.isRight);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.INDEXS, entity.indexs);
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TOTALCOUNT, entity.totalCount);
                // The insert stores time even when it is zero, unlike the update branch.
                values.put(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TIME, entity.time);
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_TASK_DETAILS_COMPLETE, null, values);

            }
        }catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same upsert on the question table, but part is not in the key, so two records that differ
     * only in part share one row and a later call overwrites the earlier answers; part itself is
     * written only on insert. Unlike the task-details upsert, the update here always writes time,
     * zero included.
     */
    public void setQuestionData(TaskDetailsEntity entity) {
        String where = DatabaseOperator.Tables.CACB_QUESTION.LEVEL_ID + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_QUESTION.QUESTION_ID + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_QUESTION.IDS + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_QUESTION.USER_ID + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_QUESTION.UNIT + " = ? ";
        // unit is the last of the five bound values; part appears in neither the clause nor the
        // arguments.
        String[] whereArgs = new String[] { String.valueOf(entity.levelId), String.valueOf(entity.taskId),
                String.valueOf(entity.ids), String.valueOf(entity.userId), String.valueOf(entity.unit) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_QUESTION, null, where, whereArgs, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {

                values.put(DatabaseOperator.Tables.CACB_QUESTION.RIGHT_ANSWER, entity.right_answer);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.USER_ANSWER, entity.user_answer);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.IS_RIGHT, entity.isRight);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.INDEXS, entity.indexs);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.TOTALCOUNT, entity.totalCount);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.TIME, entity.time);
                mDBInstance.update(DatabaseOperator.Tables.TABLE_QUESTION, values, where, whereArgs);

            }
            else{
                values.put(DatabaseOperator.Tables.CACB_QUESTION.QUESTION_ID, entity.taskId);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.IDS, entity.ids);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.LEVEL_ID, entity.levelId);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.PART, entity.part);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.UNIT, entity.unit);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.USER_ID, entity.userId);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.TIMES, entity.times);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.RIGHT_ANSWER, entity.right_answer);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.USER_ANSWER, entity.user_answer);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.IS_RIGHT, entity.isRight);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.INDEXS, entity.indexs);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.TOTALCOUNT, entity.totalCount);
                values.put(DatabaseOperator.Tables.CACB_QUESTION.TIME, entity.time);
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_QUESTION, null, values);

            }
        }catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Upsert into the favourites table under the name 'collect', keyed on level, ids and user. An
     * update replaces the answer fields but keeps times and time, which are written only on
     * insert.
     */
    public void setCollectData(TaskDetailsEntity entity) {

        // The literal 'collect' is written into the SQL, so whereArgs holds only the three bound
        // values, in the order level, ids, user.
        String where =
                DatabaseOperator.Tables.CACB_COLLECTION.NAME + " = 'collect' "
                + " and "
                + DatabaseOperator.Tables.CACB_COLLECTION.LEVEL_ID + " = ?"
                + " and "
                + DatabaseOperator.Tables.CACB_COLLECTION.IDS + " = ? "
                + " and "
                + DatabaseOperator.Tables.CACB_COLLECTION.USER_ID + " = ? "
                ;
        String[] whereArgs = new String[] { String.valueOf(entity.levelId), String.valueOf(entity.ids),
                String.valueOf(entity.userId) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_COLLECTION, null, where, whereArgs, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {

                values.put(DatabaseOperator.Tables.CACB_COLLECTION.RIGHT_ANSWER, entity.right_answer);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.USER_ANSWER, entity.user_answer);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.IS_RIGHT, entity.isRight);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.INDEXS, entity.indexs);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.TOTALCOUNT, entity.totalCount);
                mDBInstance.update(DatabaseOperator.Tables.TABLE_COLLECTION, values, where, whereArgs);

            }
            else{
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.NAME, "collect");
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.IDS, entity.ids);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.LEVEL_ID, entity.levelId);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.USER_ID, entity.userId);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.TIMES, entity.times);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.RIGHT_ANSWER, entity.right_answer);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.USER_ANSWER, entity.user_answer);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.IS_RIGHT, entity.isRight);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.INDEXS, entity.indexs);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.TOTALCOUNT, entity.totalCount);
                values.put(DatabaseOperator.Tables.CACB_COLLECTION.TIME, entity.time);
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_COLLECTION, null, values);

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Returns question rows for a task, or null rather than an empty list when none match or the
     * query throws. With isOnePart false only task_id is tested; with true it adds level, unit and
     * part. Each entity's taskId comes from the argument, and its times and userId are not filled
     * from the row.
     */
    public List<TaskDetailsEntity> getQuestionData(String taskId, String unit, String part, String levelId, boolean isOnePart) {

        List<TaskDetailsEntity> lists = null;
        String where = DatabaseOperator.Tables.CACB_QUESTION.QUESTION_ID + " = ? ";
        String[] whereArgs = new String[] { String.valueOf(taskId) };
        if(isOnePart){
            where = where + " and " + DatabaseOperator.Tables.CACB_QUESTION.LEVEL_ID + " = ? "
                            + " and "
                            + DatabaseOperator.Tables.CACB_QUESTION.UNIT + " = ? "
                            + " and "
                            + DatabaseOperator.Tables.CACB_QUESTION.PART + " = ? ";
            // The arguments follow the clause order: task id, level, unit, part.
            whereArgs = new String[] { String.valueOf(taskId), String.valueOf(levelId), String.valueOf(unit),
                    String.valueOf(part) };
        }
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_QUESTION, null, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                lists = new ArrayList<>();
                // moveToNext from the initial position before the first row visits every row
                // exactly once.
                while (cursor.moveToNext()) {

                    int levelIds = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.LEVEL_ID));
                    String ids = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.IDS));
                    String rightAnswer = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.RIGHT_ANSWER));
                    String userAnswer = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.USER_ANSWER));
                    String isRight = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.IS_RIGHT));
                    String indexs = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.INDEXS));
                    String totalCount = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.TOTALCOUNT));
                    String parts = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.PART));
                    String units = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.UNIT));
                    int time = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_QUESTION.TIME));


                    TaskDetailsEntity entity = new TaskDetailsEntity();
                    entity.levelId = levelIds;
                    entity.ids = ids;
                    // Every row matched task_id = taskId, so the argument holds the same task id
                    // the row stores.
                    entity.taskId = taskId;
                    entity.right_answer = rightAnswer;
                    entity.user_answer = userAnswer;
                    entity.isRight = isRight;
                    entity.indexs = indexs;
                    entity.totalCount = totalCount;
                    entity.unit = units;
                    entity.part = parts;
                    entity.time = time;

                    lists.add(entity);
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lists;
    }

    /**
     * Reads the task-details table the same way getQuestionData reads questions: null when nothing
     * matches, the same optional level, unit and part filter, and taskId taken from the argument.
     */
    public List<TaskDetailsEntity> getTaskDetailsDataByPart(String taskId, String unit, String part, String levelId, boolean isOnePart) {

        List<TaskDetailsEntity> lists = null;
        String where = DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TASK_ID + " = ? ";
        String[] whereArgs = new String[] { String.valueOf(taskId) };
        // A null unit or part becomes the text "null" through String.valueOf and then matches no
        // stored value.
        if(isOnePart){
            where = where + " and " + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.LEVEL_ID + " = ? "
                    + " and "
                    + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.UNIT + " = ? "
                    + " and "
                    + DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.PART + " = ? ";
            whereArgs = new String[] { String.valueOf(taskId), String.valueOf(levelId), String.valueOf(unit),
                    String.valueOf(part) };
        }
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_TASK_DETAILS_COMPLETE, null, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                lists = new ArrayList<>();
                while (cursor.moveToNext()) {

                    int levelIds = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.LEVEL_ID));
                    String ids = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.IDS));
                    String rightAnswer = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.RIGHT_ANSWER));
                    String userAnswer = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.USER_ANSWER));
                    String isRight = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.IS_RIGHT));
                    String indexs = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.INDEXS));
                    String totalCount = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TOTALCOUNT));
                    String parts = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.PART));
                    String units = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.UNIT));
                    int time = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TIME));


                    TaskDetailsEntity entity = new TaskDetailsEntity();
                    entity.levelId = levelIds;
                    entity.ids = ids;
                    entity.taskId = taskId;
                    entity.right_answer = rightAnswer;
                    entity.user_answer = userAnswer;
                    entity.isRight = isRight;
                    entity.indexs = indexs;
                    entity.totalCount = totalCount;
                    entity.unit = units;
                    entity.part = parts;
                    entity.time = time;

                    lists.add(entity);
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lists;
    }

    /**
     * Returns every favourite row across all users and levels, or null when there are none; user
     * id, times, unit, part and task id are not filled into the entities.
     */
    public List<TaskDetailsEntity> getCollectData() {

        List<TaskDetailsEntity> lists = null;
        String where = DatabaseOperator.Tables.CACB_COLLECTION.NAME + " = 'collect' ";

        Cursor cursor = null;
        try {
            // No bound arguments are needed because the only condition is the literal marker.
            cursor = mDBInstance.query(Tables.TABLE_COLLECTION, null, where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                lists = new ArrayList<>();
                while (cursor.moveToNext()) {

                    int levelIds = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.LEVEL_ID));
                    String ids = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.IDS));
                    String rightAnswer = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.RIGHT_ANSWER));
                    String userAnswer = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.USER_ANSWER));
                    String isRight = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.IS_RIGHT));
                    String indexs = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.INDEXS));
                    String totalCount = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.TOTALCOUNT));
                    int time = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_COLLECTION.TIME));


                    TaskDetailsEntity entity = new TaskDetailsEntity();
                    entity.levelId = levelIds;
                    entity.ids = ids;
                    entity.right_answer = rightAnswer;
                    entity.user_answer = userAnswer;
                    entity.isRight = isRight;
                    entity.indexs = indexs;
                    entity.totalCount = totalCount;
                    entity.time = time;

                    lists.add(entity);
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lists;
    }

    /**
     * Removes every question row for the entity's task id, whatever its level, unit, part or user;
     * the entity's other fields are not read, and errors are dropped without logging.
     */
    public void deleteQuestionData(TaskDetailsEntity entity) {

        String where = DatabaseOperator.Tables.CACB_QUESTION.QUESTION_ID + " = ? ";

        try {
            mDBInstance.delete(DatabaseOperator.Tables.TABLE_QUESTION, where, new String[] { String.valueOf(entity.taskId) });
        } catch (Exception e) {

        }
    }

    /**
     * Removes every task-details row for the entity's task id, with the same scope and silent
     * error handling as deleteQuestionData.
     */
    public void deleteTaskData(TaskDetailsEntity entity) {
        String where = DatabaseOperator.Tables.CACB_TASK_DETAILS_COMPLETE.TASK_ID + " = ? ";

        try {
            mDBInstance.delete(DatabaseOperator.Tables.TABLE_TASK_DETAILS_COMPLETE, where, new String[] { String.valueOf(entity.taskId) });
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every favourite row for all users, since only the 'collect' marker is tested.
     */
    public void deleteCollectData() {
        String where = DatabaseOperator.Tables.CACB_COLLECTION.NAME + " = 'collect' ";

        try {
            mDBInstance.delete(DatabaseOperator.Tables.TABLE_COLLECTION, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per call with no existence check, so two calls for the same test and
     * question store two rows and getTestData returns both. Start and end times stay null until
     * setTestTime.
     */
    public void setTestData(TestCompleteEntity entity) {

        try {
            ContentValues values = new ContentValues();
            values.put(DatabaseOperator.Tables.CACB_TEST.TEST_ID, entity.testId);
            values.put(DatabaseOperator.Tables.CACB_TEST.IS_RIGHT, entity.isRight);
            values.put(DatabaseOperator.Tables.CACB_TEST.USER_ID, entity.userId);
            // entity.id goes into the ids column, and getTestData reads it back into the same
            // field.
            values.put(DatabaseOperator.Tables.CACB_TEST.IDS, entity.id);
            mDBInstance.insert(DatabaseOperator.Tables.TABLE_TEST, null, values);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stamps start and end times on every row of the test, so it must follow the setTestData calls
     * for that test; rows inserted afterwards keep null times. It has no try/catch, so a database
     * error reaches the caller.
     */
    public void setTestTime(TestCompleteEntity entity) {
        String where = DatabaseOperator.Tables.CACB_TEST.TEST_ID + " = ?";


        ContentValues values = new ContentValues();
        values.put(DatabaseOperator.Tables.CACB_TEST.START_TIME, entity.startTestTime);
        values.put(DatabaseOperator.Tables.CACB_TEST.END_TIME, entity.endTestTime);
        mDBInstance.update(DatabaseOperator.Tables.TABLE_TEST, values, where, new String[] { String.valueOf(entity.testId) });

    }

    /**
     * Returns the ids and isRight of each row of the test, or null when none exist or the query
     * throws; times and test id are not read back.
     */
    public List<TestCompleteEntity> getTestData(String testId) {

        List<TestCompleteEntity> lists = null;
        String where = DatabaseOperator.Tables.CACB_TEST.TEST_ID + " = ?";
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_TEST, null, where, new String[] { String.valueOf(testId) }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                lists = new ArrayList<>();
                while (cursor.moveToNext()) {

                    String ids = cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TEST.IDS));
                    int isRight = cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_TEST.IS_RIGHT));



                    TestCompleteEntity entity = new TestCompleteEntity();
                    entity.id = ids;
                    entity.isRight = isRight;

                    lists.add(entity);
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lists;
    }

    /**
     * Removes all rows of one test; errors are printed and not rethrown.
     */
    public void deleteTestData(String testid) {
        String where = DatabaseOperator.Tables.CACB_TEST.TEST_ID + " = ?";
        try {
            mDBInstance.delete(DatabaseOperator.Tables.TABLE_TEST, where, new String[] { String.valueOf(testid) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a wrong word keyed by auto. The first call inserts a row with count 0 and delete
     * flag 0 and returns false; each later call raises the count by one and returns true. Example:
     * three calls return false, true, true and leave error_times at 2.
     */
    public boolean setErrorWord(WordObject entity) {
        boolean ret = false;
        String sql = DatabaseOperator.Tables.CACB_WORD_ERROR.WORD_AUTO + "= ?";
        Cursor cursor = null;
        try {
            // The lookup is by auto alone, not level, so a word reported under two levels keeps
            // the level of its first insert.
            cursor = mDBInstance.query(Tables.TABLE_WORD_ERROR, null, sql, new String[] { String.valueOf(entity.auto) }, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {

                    // The count from the first matching row plus one is then written to every row
                    // with that auto.
                    int errorTime = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_WORD_ERROR.ERROR_TIMES)));
                    values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.ERROR_TIMES, errorTime + 1);

                }
                // Only error_times changes here, so a row soft-deleted by deleteErrorWord keeps
                // is_delete = 1 and stays out of getErrorWordList.
                mDBInstance.update(DatabaseOperator.Tables.TABLE_WORD_ERROR, values, DatabaseOperator.Tables.CACB_WORD_ERROR.WORD_AUTO + " = ?", new String[] { entity.auto });
                ret = true;
            } else {                                                            // 单词还没有错误过
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.ERROR_WORD, entity.word);
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.ERROR_DATA, SerializeUtil.serializeObject(entity.object));
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.ERROR_TIMES, 0);
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.IS_DELETE, 0);
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.LEVEL_ID, entity.type);
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.WORD_AUTO, entity.auto);
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_WORD_ERROR, null, values);
                ret = false;
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return ret;
    }

    /*
    * 如果已经存在数据则更新，如果不存在则插入
    * */
    public boolean setErrorPractice(WordObject entity) {
        // The key is auto together with type, stored as level_id. The result is true for an update
        // and false for an insert or an exception, so false alone does not signal a failure.
        boolean ret = false;
        String sql = DatabaseOperator.Tables.CACB_PRACTICE_ERROR.PRACTICE_AUTO + "= ?"
                + " and "
                + DatabaseOperator.Tables.CACB_PRACTICE_ERROR.LEVEL_ID + " = ?";
        String[] whereArgs = new String[] { String.valueOf(entity.auto), String.valueOf(entity.type) };
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(Tables.TABLE_PRACTICE_ERROR, null, sql, whereArgs, null, null, null);
            ContentValues values = new ContentValues();
            if ((cursor != null) && (cursor.getCount() > 0)) {

                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.ERROR_DATA, SerializeUtil.serializeObject(entity.object));
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.SCORE, entity.score);
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.EVALUATION_SCORE, entity.evaluation_score);
                // Rewrites the payload and both scores; the key columns keep their values.
                mDBInstance.update(DatabaseOperator.Tables.TABLE_PRACTICE_ERROR, values, sql, whereArgs);
                ret = true;
            } else {
                // The insert also writes the key columns, which the update branch leaves as they
                // are.
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.ERROR_DATA, SerializeUtil.serializeObject(entity.object));
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.SCORE, entity.score);
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.EVALUATION_SCORE, entity.evaluation_score);
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.LEVEL_ID, entity.type);
                values.put(DatabaseOperator.Tables.CACB_PRACTICE_ERROR.PRACTICE_AUTO, entity.auto);
                mDBInstance.insert(DatabaseOperator.Tables.TABLE_PRACTICE_ERROR, null, values);
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return ret;
    }
    /**
     * Returns the visible error words of one level as WordObjects in query order, an empty list
     * when there are none, and null only when the query yields no cursor. Rows whose blob is null
     * or deserializes to null or fails with ClassNotFoundException or IOException are skipped.
     */
    public List<WordObject> getErrorWordList(int type) {
        // type is concatenated as decimal text; type 2 gives the clause is_delete= 0 and
        // level_id=2.
        String sql = DatabaseOperator.Tables.CACB_WORD_ERROR.IS_DELETE + "= 0 and "+DatabaseOperator.Tables.CACB_WORD_ERROR.LEVEL_ID + "=" + type;

        Cursor cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_WORD_ERROR, null, sql, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<WordObject> entities = new ArrayList<>();
        while (cursor.moveToNext()) {
            byte[] iostream = cursor.getBlob(cursor.getColumnIndex(Tables.CACB_WORD_ERROR.ERROR_DATA));
            String errorWord = cursor.getString(cursor.getColumnIndex(Tables.CACB_WORD_ERROR.ERROR_WORD));
            String wordAuto = cursor.getString(cursor.getColumnIndex(Tables.CACB_WORD_ERROR.WORD_AUTO));
            if (iostream != null) {
                try {
                    Object errorData = SerializeUtil.deserializeObject(iostream);
                    if (errorData != null) {
                        WordObject wordObject = new WordObject();
                        // type comes from the argument, which equals the row's level_id by the
                        // where clause; error_times is not read.
                        wordObject.type = type;
                        wordObject.word = errorWord;
                        wordObject.object = errorData;
                        wordObject.auto = wordAuto;
                        entities.add(wordObject);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        cursor.close();
        return entities;
    }

    /**
     * Same shape for practice errors of one level, also bringing back both scores; this table has
     * no delete flag, so every row of the level is returned.
     */
    public List<WordObject> getErrorPracticeList(int type) {
        String sql = DatabaseOperator.Tables.CACB_PRACTICE_ERROR.LEVEL_ID + "=" + type;

        // type is concatenated into the clause as in getErrorWordList.
        Cursor cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_PRACTICE_ERROR, null, sql, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<WordObject> entities = new ArrayList<>();
        while (cursor.moveToNext()) {
            byte[] iostream = cursor.getBlob(cursor.getColumnIndex(Tables.CACB_PRACTICE_ERROR.ERROR_DATA));
            String practiceAuto = cursor.getString(cursor.getColumnIndex(Tables.CACB_PRACTICE_ERROR.PRACTICE_AUTO));
            int score = cursor.getInt(cursor.getColumnIndex(Tables.CACB_PRACTICE_ERROR.SCORE));
            int evaluationScore = cursor.getInt(cursor.getColumnIndex(Tables.CACB_PRACTICE_ERROR.EVALUATION_SCORE));

            if (iostream != null) {
                try {
                    Object errorData = SerializeUtil.deserializeObject(iostream);
                    if (errorData != null) {
                        WordObject wordObject = new WordObject();
                        wordObject.type = type;
                        wordObject.object = errorData;
                        wordObject.auto = practiceAuto;
                        wordObject.score = score;
                        wordObject.evaluation_score = evaluationScore;
                        entities.add(wordObject);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        cursor.close();
        return entities;
    }


    /**
     * Soft delete: sets is_delete to 1 on every row with the entity's auto, keeping the rows and
     * their counts; the count check only skips an update that would match nothing.
     */
    public void deleteErrorWord(WordObject entity) {
        Cursor cursor = null;
        try {
            String sql = Tables.CACB_WORD_ERROR.WORD_AUTO + "=?";
            String[] whereArgs = new String[] { String.valueOf(entity.auto) };
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_WORD_ERROR, null, sql, whereArgs, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                ContentValues values = new ContentValues();
                values.put(DatabaseOperator.Tables.CACB_WORD_ERROR.IS_DELETE, 1);
                mDBInstance.update(DatabaseOperator.Tables.TABLE_WORD_ERROR, values, sql, whereArgs);
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Hard delete of error words: type 0 removes every row of every level and any other type
     * removes only that level's rows, so level 0 cannot be cleared on its own.
     */
    public void deleteAllErrorWord(int type) {
        // The number is quoted, but SQLite applies the INTEGER column's affinity to the text
        // literal, so '3' still matches a stored 3.
        String sql = DatabaseOperator.Tables.CACB_WORD_ERROR.LEVEL_ID + "='" + type + "'";
        try {
            if (type == 0) {
                mDBInstance.delete(DatabaseOperator.Tables.TABLE_WORD_ERROR, null, null);
            } else {
                mDBInstance.delete(DatabaseOperator.Tables.TABLE_WORD_ERROR, sql, null);
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same rule for practice errors: 0 empties the table, any other value clears one level.
     */
    public void deleteAllErrorPractice(int type) {
        String sql = DatabaseOperator.Tables.CACB_PRACTICE_ERROR.LEVEL_ID + "='" + type + "'";
        try {
            if (type == 0) {
                mDBInstance.delete(DatabaseOperator.Tables.TABLE_PRACTICE_ERROR, null, null);
            } else {
                mDBInstance.delete(DatabaseOperator.Tables.TABLE_PRACTICE_ERROR, sql, null);
            }
        } catch (Exception e) {
            if (DBG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one error id and returns the new row id, -1 when insert reports failure, or 0 if it
     * throws. Duplicates are allowed, so one id may appear more than once in getErrorTitleIds.
     */
    public long setErrorTitleId(Long errorId) {
        long res = 0L;
        try {
            ContentValues values = new ContentValues();
            values.put(DatabaseOperator.Tables.CACB_ERROR_TITLE.ERROR_ID, errorId);
            res = mDBInstance.insert(DatabaseOperator.Tables.TABLE_ERROR_TITLE, null, values);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Empties the error-id table; the query first checks that rows exist, so an empty table causes
     * no delete call.
     */
    public void deleteErrorTitleId() {
        Cursor cursor = null;
        try {
            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_ERROR_TITLE, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                mDBInstance.delete(DatabaseOperator.Tables.TABLE_ERROR_TITLE, null, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();


        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Returns all stored error ids, an empty list rather than null when there are none or the
     * query throws; with no ORDER BY the order is whatever the query yields.
     */
    public List<Long> getErrorTitleIds(){
        Cursor cursor = null;
        List<Long> errorIds = new ArrayList<>();
        try {

            cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_ERROR_TITLE, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Read with getLong, matching the Long values setErrorTitleId stores.
                    Long errorId = cursor.getLong(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_ERROR_TITLE.ERROR_ID));
                    errorIds.add(errorId);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return errorIds;
    }

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, computed in int
     * arithmetic and widened to long. The product fits because it stays below 2,147,483,647; 25
     * days would give 2,160,000,000 and overflow unless one factor were a long.
     */
    public static final long MAX_VALIDATE_TIME = 7 * 24 * 60 * 60 * 1000;

    /**
     * Appends one usage record built from the model. It has no try/catch and does not return the
     * insert result, so only thrown errors reach the caller.
     */
    void insertUserBehavior(UserBehaviorModel model){
        ContentValues values = new ContentValues();
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.ACTIVE_DURATION, model.getActiveDuration());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.BEHAVIOR_TYPE, model.getUserBehavior());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.DEVICE_TYPE, model.getDeviceType());
        // getClientModule feeds resource_code and getUserBehavior feeds behavior_type;
        // queryUserBehaviors maps them back the same way.
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.RESOURCE_CODE, model.getClientModule());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.START_TIME, model.getStartTime());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.END_TIME, model.getEndTime());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.OS_VERSION, model.getOsVersion());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.CLIENT_VERSION, model.getClientVersion());
        mDBInstance.insert(DatabaseOperator.Tables.TABLE_USER_BEHAVIOR, null, values);
    }

    /**
     * Updates end time, duration and resource code of every row whose start_time equals the
     * model's start time, so the start time serves as the record's key. The value is written
     * straight into the clause: a start time of 1500 gives start_time=1500.
     */
    void updateUserBehavior(UserBehaviorModel model){
        ContentValues values = new ContentValues();
        String sql = DatabaseOperator.Tables.CACB_USER_BEHAVIOR.START_TIME + "=" + model.getStartTime();
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.END_TIME,model.getEndTime());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.ACTIVE_DURATION,model.getActiveDuration());
        values.put(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.RESOURCE_CODE,model.getClientModule());
        // Every row with that start time is updated, so two records sharing a start time would
        // both change.
        mDBInstance.update(DatabaseOperator.Tables.TABLE_USER_BEHAVIOR, values, sql, null);
    }

    /**
     * Loads every usage row into models with their primary ids, or returns null when the table is
     * empty; with no ORDER BY, rows come in whatever order SQLite returns.
     */
    ArrayList<UserBehaviorModel> queryUserBehaviors(){
        ArrayList<UserBehaviorModel> userBehaviorModels = null;
        Cursor cursor = mDBInstance.query(DatabaseOperator.Tables.TABLE_USER_BEHAVIOR, null, null, null, null, null, null);
        if(cursor!=null && cursor.getCount()>0){
            userBehaviorModels = new ArrayList<>();
            while (cursor.moveToNext()){
                UserBehaviorModel userBehaviorModel = new UserBehaviorModel();
                // The primary id is kept so deleteUserBehaviors can bound its delete with it.
                userBehaviorModel.setPrimaryId(cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.ID)));
                userBehaviorModel.setStartTime(cursor.getLong(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.START_TIME)));
                userBehaviorModel.setEndTime(cursor.getLong(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.END_TIME)));
                userBehaviorModel.setUserBehavior(cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.BEHAVIOR_TYPE)));
                userBehaviorModel.setClientModule(cursor.getInt(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.RESOURCE_CODE)));
                userBehaviorModel.setActiveDuration(cursor.getLong(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.ACTIVE_DURATION)));
                userBehaviorModel.setDeviceType(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.DEVICE_TYPE)));
                userBehaviorModel.setOsVersion(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.OS_VERSION)));
                userBehaviorModel.setClientVersion(cursor.getString(cursor.getColumnIndex(DatabaseOperator.Tables.CACB_USER_BEHAVIOR.CLIENT_VERSION)));
                userBehaviorModels.add(userBehaviorModel);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return userBehaviorModels;
    }

    /**
     * Counts rows with SELECT count(*) and returns 0 on any exception. The close inside try
     * together with the isClosed test in finally closes the cursor once, whether or not an
     * exception occurs.
     */
    public long getUserBehaviorCount() {
        long count = 0;
        Cursor cursor = null;
        try {
            cursor = mDBInstance.rawQuery(
                    String.format("select count(*) from %s", DatabaseOperator.Tables.TABLE_USER_BEHAVIOR), null);
            // count(*) yields exactly one row, so moveToFirst succeeds and column 0 holds the
            // count.
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            if (cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return count;
    }

    /**
     * Deletes every row with an id up to the primary id of the list's last element, not only the
     * rows in the list. Example: a last id of 42 removes every row with id 42 or less, including
     * any lower-id row that was not in the list. The list must be non-empty, since an empty one
     * makes get(-1) throw IndexOutOfBoundsException; a null list deletes nothing.
     */
    public void deleteUserBehaviors(ArrayList<UserBehaviorModel> userBehaviorModels){
        if(userBehaviorModels!=null){
            //根据主键id删除数据
            mDBInstance.delete(DatabaseOperator.Tables.TABLE_USER_BEHAVIOR, "id<=?",
                    new String[]{String.valueOf(userBehaviorModels.get(userBehaviorModels.size()-1).getPrimaryId())});
        }
    }


}
