/*
 * Gives app code one shared entry for saving and reading settings, cached single and paged data,
 * task, question, collect and test records, wrong words and practices, error title ids and user
 * behavior rows. Each public method forwards to one DatabaseOperator call. getInstance(Context,
 * boolean) has to run before the no-argument getInstance(), which otherwise returns null. The
 * context that first call receives is kept for opening the database. The operator is static and
 * shared by every instance; destroy() closes it and clears the instance, so the next
 * getInstance(Context, boolean) starts over with a new context.
 */
package com.zalrilio.testbank.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.entity.WordObject;
import com.zalrilio.testbank.personal.entity.TestCompleteEntity;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide facade. Each call holds the class-wide lock, opens the operator lazily and uses it,
 * so database calls run one at a time.
 */
public class DataProvider {

    private static final String TAG = DataProvider.class.getSimpleName();
    /**
     * Fixed to true, so instance creation and destroy messages are always logged, unlike
     * AbsDatabaseHelper, which reads StartApp.debug.
     */
    private static final boolean DBG = true;

    /**
     * Null until getInstance(Context, boolean) runs, and null again after destroy().
     */
    private static DataProvider mMe = null;
    /**
     * Kept statically and set only when a new instance is created, so the passed context stays
     * referenced until destroy() and a later getInstance(Context, boolean) replace it.
     */
    private static Context mContext = null;
    /**
     * Created lazily by maybeOpenDatabase() and set back to null by destroy(). Being static, it is
     * shared across instances.
     */
    public static DatabaseOperator mDbOperator = null;

    public interface ClearCacheCompletedListener {
        public void onClearCompleted(int result);
    }

    /**
     * Creates nothing: returns null before the two-argument overload has run, or after destroy()
     * has cleared the instance.
     */
    public synchronized static DataProvider getInstance() {
        return mMe;
    }

    /**
     * When an instance already exists, the given context is ignored, so the first caller's context
     * is the one the database opens with.
     */
    public synchronized static DataProvider getInstance(Context ct, boolean isdebug) {
        if (mMe == null) {
            if (DBG) Log.d(TAG, "create DataProvider instance.");
            mMe = new DataProvider();
            mContext = ct;
        }
        return mMe;
    }

    /**
     * Closes and drops the operator under the class-wide lock, so a call already inside it finishes
     * first. The next call, through a new instance, opens a fresh operator.
     */
    public void destroy() {
        if (DBG) Log.d(TAG, "destroy DataProvider instance.");
        synchronized (DataProvider.class) {
            if (mDbOperator != null) {
                mDbOperator.close();
                mDbOperator = null;
            }
        }
        // The instance is cleared after the lock is released. A caller still holding the old
        // instance can keep using it, and its next call reopens the operator.
        if(null != mMe){
            mMe = null;
        }
    }

    /**
     * Callers must already hold the DataProvider.class lock, since the null check and creation
     * here have no guard of their own.
     */
    private void maybeOpenDatabase() {

        if (mDbOperator == null) {
            mDbOperator = new DatabaseOperator();
            // Opens with the context saved by getInstance(Context, boolean).
            mDbOperator.open(mContext);
        }
    }

    public long saveSettings(String key,String value){
        // Opening and using the operator under one class-wide lock serializes access across
        // threads, and destroy() can't drop the operator between the two. Each public method
        // repeats this pattern.
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.saveSettings(key,value);
        }
    }

    public String getSettingsValue(String key){
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getSettingsValue(key);
        }
    }

    public long saveLevelSettings(String user_id, String unit, int level_id) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            // The parts are joined with "_", so unit 1 level 12 and unit 11 level 2 differ.
            return mDbOperator.saveSettings(user_id + "_" + unit + "_" + level_id, "1");
        }
    }

    public boolean getLevelSettingsValue(String user_id, String unit, int level_id) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            // Builds the same user_unit_level key as saveLevelSettings, so the two formats must
            // change together.
            String result = mDbOperator.getSettingsValue(user_id + "_" + unit + "_" + level_id);
            // Only a stored "1" counts: a missing key or any other value, null included, gives
            // false.
            return TextUtils.equals("1", result) ? true : false;

        }
    }

    /**
     * Forwards to the operator's two-argument setSingleData without a version; the three-argument
     * overload passes a version as well.
     */
    public boolean setSingalData(String key, Object data) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setSingleData(key, data);
        }
    }
    /**
     * Config entries go through the operator's separate config methods and are read back by
     * getSingalConfigData.
     */
    public boolean setSingalConfigData(String key, Object data) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setSingleConfigData(key, data);
        }
    }

    public boolean setSingalData(String key, Object data,String version) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setSingleData(key, data,version);
        }
    }

    /**
     * The time argument is passed unchanged; how it limits the result is decided inside the
     * operator.
     */
    public Object getSingalData(String key,Long time) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getSingleData(key,time);
        }
    }

    /**
     * Version-keyed lookup matching the three-argument setSingalData.
     */
    public Object getSingalData(String key, String version) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getSingleData(key, version);
        }
    }
    public Object getSingalConfigData(String key) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getSingleConfigData(key);
        }
    }
    public void setSingleTaskDetailsData(TaskDetailsEntity task) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.setSingleTaskDetailsData(task);
        }
    }

    /**
     * The five filters go to the operator in the same order, with isDetail passed through as
     * given.
     */
    public List<TaskDetailsEntity> getTaskDetailsDataByPart(String task_id, String unit, String part, String type, boolean isDetail) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getTaskDetailsDataByPart(task_id, unit, part, type, isDetail);
        }
    }

    public void deleteTaskData(TaskDetailsEntity task) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteTaskData(task);
        }
    }

    /**
     * Question rows, collect rows and task detail rows each have their own set, get and delete
     * methods on the operator.
     */
    public void setQuestionData(TaskDetailsEntity task) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.setQuestionData(task);
        }
    }

    public List<TaskDetailsEntity> getQuestionData(String unitId, String unit, String part, String type, boolean isDetail) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getQuestionData(unitId, unit, part, type, isDetail);
        }
    }
    public void deleteQuestionData(TaskDetailsEntity task) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteQuestionData(task);
        }
    }
    public void setCollectData(TaskDetailsEntity task) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.setCollectData(task);
        }
    }

    public List<TaskDetailsEntity> getCollectData() {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getCollectData();
        }
    }
    /**
     * Takes no filter, so the operator decides which collect rows are removed.
     */
    public void deleteCollectData() {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteCollectData();
        }
    }



    /**
     * Key, page and cate together address one entry, the same three that getMutipleData reads
     * with.
     */
    public boolean setMutiplelData(String key, int page, String cate, Object data) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setMutipleData(key, page, cate, data);
        }
    }

    /**
     * setTestData and setTestTime both take the whole entity; the operator decides which fields
     * each one writes.
     */
    public void setTestData(TestCompleteEntity test) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.setTestData(test);
        }
    }
    public void setTestTime(TestCompleteEntity test) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.setTestTime(test);
        }
    }

    public List<TestCompleteEntity> getTestData(String testId) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getTestData(testId);
        }
    }
    public void deleteTestData(String testId) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteTestData(testId);
        }
    }
    /**
     * Returns the operator's boolean result. Wrong words and wrong practices are stored through
     * separate methods.
     */
    public boolean setErrorWord(WordObject obj) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setErrorWord(obj);
        }
    }
    public List<WordObject> getErrorWordList(int type) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getErrorWordList(type);
        }
    }
    public void deleteErrorWord(WordObject obj) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteErrorWord(obj);
        }
    }
    /**
     * Passes the type on unchanged; getErrorWordList takes the same argument.
     */
    public void deleteAllErrorWord(int type) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteAllErrorWord(type);
        }
    }


 public boolean setErrorPractice(WordObject obj) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setErrorPractice(obj);
        }
    }
    public List<WordObject> getErrorPracticeList(int type) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getErrorPracticeList(type);
        }
    }
    public void deleteAllErrorPractice(int type) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteAllErrorPractice(type);
        }
    }



    public Object getMutipleData(String key, int page, String cate, Long time) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getMutipleData(key, page, cate, time);
        }
    }

    /**
     * Clears through the operator opened with the stored context, not the context given here.
     */
    public void ClearCacheData(final Context context) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.ClearCacheData();
        }
    }

    /**
     * Returns the operator's long result for the stored id.
     */
    public long setErrorTitleId(Long id) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.setErrorTitleId(id);
        }
    }

    public List<Long> getErrorTitleIds() {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getErrorTitleIds();
        }
    }

    /**
     * Takes no id, so this is not a single-row delete; the operator sets its scope.
     */
    public void deleteErrorTitleId() {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.deleteErrorTitleId();
        }
    }

    /**
     * 插入用户行为数据
     * @param userBehaviorModel Model实体
     */
    public void insertUserBehavior(UserBehaviorModel userBehaviorModel) {
        // User behavior rows pass through insert, update, query, count and delete here, each under
        // the same lock.
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.insertUserBehavior(userBehaviorModel);
        }
    }

    /**
     * 更新用户行为数据
     * @param userBehaviorModel Model实体
     */
    public void updateUserBehavior(UserBehaviorModel userBehaviorModel) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            mDbOperator.updateUserBehavior(userBehaviorModel);
        }
    }

    /**
     * 查询所有用户行为数据
     */
    public ArrayList<UserBehaviorModel> queryUserBehavior() {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.queryUserBehaviors();
        }
    }

    /**
     * 获取用户行为数据的条数
     */
    public long getUserBehaviorCount() {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            return mDbOperator.getUserBehaviorCount();
        }
    }

    /**
     * 删除给定的用户行为数据
     */
    public void deleteUserBehaviors(ArrayList<UserBehaviorModel> userBehaviorModels) {
        synchronized (DataProvider.class) {
            maybeOpenDatabase();
            // The list is handed to the operator as given.
            mDbOperator.deleteUserBehaviors(userBehaviorModels);
        }
    }
}
