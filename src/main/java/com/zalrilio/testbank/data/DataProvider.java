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
 * Process-wide facade. Each call opens the operator lazily, then holds the operator's monitor so
 * database calls run one at a time.
 */
public class DataProvider {

    private static final String TAG = DataProvider.class.getSimpleName();
    private static final boolean DBG = true;

    /**
     * This is null until the two-argument getInstance runs, and null again after destroy().
     */
    private static DataProvider mMe = null;
    private static Context mContext = null;
    public static DatabaseOperator mDbOperator = null;

    public interface ClearCacheCompletedListener {
        public void onClearCompleted(int result);
    }

    /**
     * Returns null if the two-argument overload has never been called, or after destroy().
     */
    public synchronized static DataProvider getInstance() {
        return mMe;
    }

    /**
     * The context is stored only when the instance is first created. Later contexts and isdebug
     * are ignored.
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
     * Closes and drops the operator under its own lock, so a call already inside it finishes
     * first. The next call, through a new instance, opens a fresh operator.
     */
    public void destroy() {
        if (DBG) Log.d(TAG, "destroy DataProvider instance.");
        if (mDbOperator != null) {
            synchronized (mDbOperator) {
                mDbOperator.close();
                mDbOperator = null;
            }
        }
        if(null != mMe){
            mMe = null;
        }
    }

    /**
     * Creates and opens the operator with the stored context. This runs again after destroy()
     * nulled it.
     */
    private void maybeOpenDatabase() {

        if (mDbOperator == null) {
            mDbOperator = new DatabaseOperator();
            mDbOperator.open(mContext);
        }
    }

    public long saveSettings(String key,String value){
        maybeOpenDatabase();
        // Locking on the operator serializes access across threads. Each public method repeats
        // this pattern.
        synchronized (mDbOperator) {
            return mDbOperator.saveSettings(key,value);
        }
    }

    public String getSettingsValue(String key){
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getSettingsValue(key);
        }
    }

    public long saveLevelSettings(String user_id, String unit, int level_id) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            // The key is a plain concatenation with no separator. User "u1", unit "3", level 5
            // gives "u135", and so does user "u1", unit "", level 35.
            return mDbOperator.saveSettings(user_id + unit + level_id, "1");
        }
    }

    public boolean getLevelSettingsValue(String user_id, String unit, int level_id) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            String result = mDbOperator.getSettingsValue(user_id + unit + level_id);
            // True only for a stored "1". A missing key or any other value gives false.
            return TextUtils.equals("1", result) ? true : false;

        }
    }

    public boolean setSingalData(String key, Object data) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setSingleData(key, data);
        }
    }
    public boolean setSingalConfigData(String key, Object data) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setSingleConfigData(key, data);
        }
    }

    /**
     * Version-tagged variant. Read the value back with getSingalData(key, version).
     */
    public boolean setSingalData(String key, Object data,String version) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setSingleData(key, data,version);
        }
    }

    /**
     * The time argument goes to the operator unchanged.
     */
    public Object getSingalData(String key,Long time) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getSingleData(key,time);
        }
    }

    public Object getSingalData(String key, String version) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getSingleData(key, version);
        }
    }
    public Object getSingalConfigData(String key) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getSingleConfigData(key);
        }
    }
    public void setSingleTaskDetailsData(TaskDetailsEntity task) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.setSingleTaskDetailsData(task);
        }
    }

    public List<TaskDetailsEntity> getTaskDetailsDataByPart(String task_id, String unit, String part, String type, boolean isDetail) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getTaskDetailsDataByPart(task_id, unit, part, type, isDetail);
        }
    }

    public void deleteTaskData(TaskDetailsEntity task) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteTaskData(task);
        }
    }

    public void setQuestionData(TaskDetailsEntity task) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.setQuestionData(task);
        }
    }

    public List<TaskDetailsEntity> getQuestionData(String unitId, String unit, String part, String type, boolean isDetail) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getQuestionData(unitId, unit, part, type, isDetail);
        }
    }
    public void deleteQuestionData(TaskDetailsEntity task) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteQuestionData(task);
        }
    }
    public void setCollectData(TaskDetailsEntity task) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.setCollectData(task);
        }
    }

    public List<TaskDetailsEntity> getCollectData() {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getCollectData();
        }
    }
    public void deleteCollectData() {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteCollectData();
        }
    }



    public boolean setMutiplelData(String key, int page, String cate, Object data) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setMutipleData(key, page, cate, data);
        }
    }

    public void setTestData(TestCompleteEntity test) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.setTestData(test);
        }
    }
    public void setTestTime(TestCompleteEntity test) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.setTestTime(test);
        }
    }

    public List<TestCompleteEntity> getTestData(String testId) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getTestData(testId);
        }
    }
    public void deleteTestData(String testId) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteTestData(testId);
        }
    }
    public boolean setErrorWord(WordObject obj) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setErrorWord(obj);
        }
    }
    public List<WordObject> getErrorWordList(int type) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getErrorWordList(type);
        }
    }
    public void deleteErrorWord(WordObject obj) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteErrorWord(obj);
        }
    }
    public void deleteAllErrorWord(int type) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteAllErrorWord(type);
        }
    }


 public boolean setErrorPractice(WordObject obj) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setErrorPractice(obj);
        }
    }
    public List<WordObject> getErrorPracticeList(int type) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getErrorPracticeList(type);
        }
    }
    public void deleteAllErrorPractice(int type) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteAllErrorPractice(type);
        }
    }



    /**
     * Reads back what setMutiplelData stored for the same key, page and cate.
     */
    public Object getMutipleData(String key, int page, String cate, Long time) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getMutipleData(key, page, cate, time);
        }
    }

    /**
     * Clears through the operator only. The context argument is not passed on.
     */
    public void ClearCacheData(final Context context) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.ClearCacheData();
        }
    }

    public long setErrorTitleId(Long id) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.setErrorTitleId(id);
        }
    }

    public List<Long> getErrorTitleIds() {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getErrorTitleIds();
        }
    }

    public void deleteErrorTitleId() {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteErrorTitleId();
        }
    }

    /**
     * 插入用户行为数据
     * @param userBehaviorModel Model实体
     */
    public void insertUserBehavior(UserBehaviorModel userBehaviorModel) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.insertUserBehavior(userBehaviorModel);
        }
    }

    /**
     * 更新用户行为数据
     * @param userBehaviorModel Model实体
     */
    public void updateUserBehavior(UserBehaviorModel userBehaviorModel) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.updateUserBehavior(userBehaviorModel);
        }
    }

    /**
     * 查询所有用户行为数据
     */
    public ArrayList<UserBehaviorModel> queryUserBehavior() {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.queryUserBehaviors();
        }
    }

    /**
     * 获取用户行为数据的条数
     */
    public long getUserBehaviorCount() {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            return mDbOperator.getUserBehaviorCount();
        }
    }

    /**
     * 删除给定的用户行为数据
     */
    public void deleteUserBehaviors(ArrayList<UserBehaviorModel> userBehaviorModels) {
        maybeOpenDatabase();
        synchronized (mDbOperator) {
            mDbOperator.deleteUserBehaviors(userBehaviorModels);
        }
    }
}
