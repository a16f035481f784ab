/*
 * Shows how much space the downloaded unit resources and the recording folder take, lets the user
 * tick entries, and deletes the ticked folders. onCreate binds the views and then starts
 * GetCacheSizeRunnable on a new thread. That thread measures the folders, prunes some entries and
 * posts a message to mHandler, which rebuilds mitems on the main thread and copies it into the
 * adapter's list through refresh. Submitting either deletes at once or first asks through a popup
 * when a resource entry is ticked. clearCache then starts the same scan again so the list and
 * total reflect what is left.
 */
package com.zalrilio.testbank.personal.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.personal.adapter.ClearCacheAdapter;
import com.zalrilio.testbank.personal.entity.ClearCacheEntity;
import com.zalrilio.testbank.utils.CliearCachUtils;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.data.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button btSubmit;
    private RelativeLayout layoutCancer;
    private ListView lvCache;
    private TextView tvCacheSize;
    private ClearCacheAdapter mAdapter;
    /**
     * Working list that clicks and deletion act on; the adapter never sees it directly, only the
     * copy in data made by refresh.
     */
    private List<ClearCacheEntity> mitems = new ArrayList<>();
    /**
     * Backing list handed to ClearCacheAdapter; it must stay the same instance for
     * notifyDataSetChanged to show changes, so refresh clears and refills it instead of replacing
     * it.
     */
    private List<ClearCacheEntity> data = new ArrayList<ClearCacheEntity>();
    private ArrayList<ClearCacheEntity> mOtherMitems;
    /**
     * Codes carried in Message.arg1 from the scan thread to mHandler.
     */
    private static final int GET_CACHE_ERROR = 1;
    private static final int GET_CACHE_SUCCESS = 2;
    private static final int GET_CACHE_ZERO = 3;
    public String totalCacheSize;
    /**
     * Set during submit when any ticked entry is a resource folder; it decides whether the
     * confirmation popup is shown.
     */
    private boolean mIndex;
    private PopupWindow popupWindow;
    private String catalogue;
    /**
     * Folder names from unitName; the scan deletes folders with these names instead of listing
     * them.
     */
    private List<String> units = new ArrayList<>();

    /**
     * Bytes in the folder from FileUtils.createSDCardDir(), written by the scan thread and read by
     * mHandler to size the 录音缓存 entry and seed the total.
     */
    private long mCacheSize;
    private long mResouceSize;

    /**
     * Returns null rather than an empty list when there are no entries, so callers must check for
     * null.
     */
    public List<ClearCacheEntity> getList() {
        if (mitems == null || mitems.size() == 0) {
            return null;
        } else {
            return mitems;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清理缓存
        setContentView(R.layout.activity_clear_cache);
        catalogue = ContextUtils.getGradeValume();
        // initView must run first because initData attaches the adapter and click listener to
        // lvCache.
        initView();
        initData();
    }

    private void initData() {
        // unitName is an instance field initialized at its declaration, so it is already filled
        // when this runs even though it is declared at the end of the class.
        units = Arrays.asList(unitName);
        mOtherMitems = new ArrayList<ClearCacheEntity>();
        mAdapter = new ClearCacheAdapter(ClearCacheActivity.this, data);
        lvCache.setAdapter(mAdapter);
        lvCache.setOnItemClickListener(this);
        showProgress("加载中...");
        // The scan runs off the main thread; its result arrives through mHandler, which also stops
        // the progress shown just above.
        new Thread(new GetCacheSizeRunnable(mHandler)).start();
    }

    private void initView() {
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        lvCache = (ListView) findViewById(R.id.lv_cache);
        layoutCancer.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // 给listView添加脚布局
        View view = LayoutInflater.from(this).inflate(R.layout.clearcache_foot_layout, null);
        // The footer takes the list position one past the last entry, which is why onItemClick
        // compares the position with mitems.size().
        lvCache.addFooterView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                finish();
                break;
            case R.id.bt_submit://清理缓存
                // With nothing listed, the button simply closes the page.
                if (mitems != null && mitems.size() > 0) {
                    mIndex = false;
                    for (int i = 0; i < mitems.size(); i++) {
                        ClearCacheEntity clearCacheEntity = mitems.get(i);
                        String isChecked = clearCacheEntity.getIsChecked();
                        // Only resource entries count here; ticking just the 录音缓存 entry deletes
                        // without asking.
                        if (clearCacheEntity.getIsChecked() != null && Boolean.parseBoolean(isChecked)
                                && !clearCacheEntity.getUnit().equals("录音缓存")) {
                            mIndex = true;
                        }
                    }
                        if (mIndex) {
                            showExitPop();
                        } else {
                            clearCache();
                        }
                } else {
                    finish();
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case GET_CACHE_SUCCESS:
                    stopProgress();
                    ArrayList<ArrayList<ClearCacheEntity>> list = (ArrayList<ArrayList<ClearCacheEntity>>) msg.obj;
                    // The total starts from the recording folder size and adds each resource
                    // entry. For example, 1000 bytes of recordings plus entries of 200 and 300
                    // gives 1500, which getFormatSize formats for the label.
                    long totalSize = mCacheSize;
                    if (mitems != null && mitems.size() != 0) {
                        // Emptied so that a rescan after deletion replaces the old entries instead
                        // of appending to them.
                        mitems.clear();
                    }
                    for (ClearCacheEntity otherEntity : list.get(0)) {
                        mOtherMitems.add(otherEntity);
                    }

                    //资源文件
                    for (ClearCacheEntity itemEntity : list.get(0)) {
                        mResouceSize -= Long.valueOf(itemEntity.getSize());
                        totalSize += Long.valueOf(itemEntity.getSize());
                        mitems.add(itemEntity);
                    }
                    //录音文件
                    if (mCacheSize > 0) {
                        mitems.add(new ClearCacheEntity("录音缓存", mCacheSize + "", "true"));
                    }

                    totalCacheSize = CliearCachUtils.getFormatSize(totalSize);
                    tvCacheSize.setText(CliearCachUtils.getFormatSize(totalSize));
                    refresh();
                    break;
                // Also reached when one folder's size could not be read; the scan still continues,
                // and a success message follows 500 ms later.
                case GET_CACHE_ERROR:
                    stopProgress();
                    showToast("获取缓存数据失败");
                    break;
                case GET_CACHE_ZERO:
                    stopProgress();

                    // No resource folders were found, so the list is emptied and only the
                    // recording size remains in the total.
                    long totalSize2 = mCacheSize;
                    if (mitems != null && mitems.size() != 0) {
                        mitems.clear();
                    }

                    totalCacheSize = CliearCachUtils.getFormatSize(totalSize2);
                    tvCacheSize.setText(CliearCachUtils.getFormatSize(totalSize2));

                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    private void clearCache() {
        showProgress("资源清理中...");
        // Deletions run on the main thread, one per ticked entry.
        for (ClearCacheEntity cacheEntity : mitems) {
            if ((cacheEntity.getUnit().equals("录音缓存"))
                    && Boolean.parseBoolean(cacheEntity.getIsChecked())
                    && Long.valueOf(cacheEntity.getSize()) != 0) {
                // The 录音缓存 entry calls deleteFolderFile on FileUtils.SDPath with false, while
                // resource entries pass their own folder under the resource directory with true.
                CliearCachUtils.deleteFolderFile(FileUtils.SDPath, false);
            } else if (Boolean.parseBoolean(cacheEntity.getIsChecked())) {
                CliearCachUtils.deleteFolderFile(FileUtils.createSDCardResouseDir() + "/" + cacheEntity.getUnit(), true);
            }
        }
        // The rescan is asynchronous, so refresh below still shows the old entries until mHandler
        // receives the new result.
        new Thread(new GetCacheSizeRunnable(mHandler)).start();
        refresh();
        Toast.makeText(ClearCacheActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
        // Applies only when the list is empty; otherwise the rescan's total replaces the label.
        if (mitems.size() == 0) {
            tvCacheSize.setText("0MB");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or past mitems.size() belong to the footer and are ignored, though the list
        // is still refreshed.
        if (position < mitems.size()) {
            // A null flag counts as unticked, so the first tap ticks the entry.
            if (mitems.get(position).getIsChecked() != null) {
                if (Boolean.parseBoolean(mitems.get(position).getIsChecked())) {
                    mitems.get(position).setIsChecked("false");
                } else {
                    mitems.get(position).setIsChecked("true");
                }
            } else {
                mitems.get(position).setIsChecked("true");
            }

        }
        refresh();
    }

    private void refresh() {
        data.clear();
        data.addAll(mitems);

        mAdapter.notifyDataSetChanged();
    }

    private void showExitPop() {

        // Closing any popup still open keeps at most one on screen and resets the dim flag it set.
        dismissPop();

        View view = View.inflate(this, R.layout.popu_word_ensure, null);

        TextView tvExitWord = (TextView) view.findViewById(R.id.tv_exit_word);
        TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
        TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);
        Button btConfirm = (Button) view.findViewById(R.id.bt_confirm);
        btConfirm.setText("确定");
        tvExitWord.setText("确认要清除资源文件吗？");
        tvWordSecond.setVisibility(View.VISIBLE);
        tvWordSecond.setTextSize(16);
        tvWordSecond.setText("删除资源文件，会导致该单元的学习和作业功能无法使用，是否仍要删除？");

        tvWordThird.setVisibility(View.GONE);

        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
                clearCache();
            }
        });

        view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
            }
        });

        popupWindow = PopupWindowUtils.create(view, -1, -1, true);

        // The window is dimmed behind the popup; dismissPop clears this flag and restores alpha to
        // 1.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private void dismissPop() {
        if (null != popupWindow && popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            //清除背景变暗
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    //获取缓存数据,放入run
    private class GetCacheSizeRunnable implements Runnable {
        private Handler mHander;

        private GetCacheSizeRunnable(Handler hander) {
            mHander = hander;
        }

        @Override
        public void run() {
            // Sizes are measured before pruning, so mResouceSize also counts folders deleted
            // further down in this run.
            String resoucePath = FileUtils.createSDCardResouseDir();

            try {
                mResouceSize = CliearCachUtils.getFolderSize(resoucePath);
                mCacheSize = CliearCachUtils.getFolderSize(FileUtils.createSDCardDir());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<ClearCacheEntity> ZipList = new ArrayList<ClearCacheEntity>();
            File[] files = FileUtils.findResouseDir();

            if ((files != null && files.length > 0)) {
                for (int i = 0; i < files.length; i++) {
                    // Any name containing a dot is deleted rather than listed.
                    if (files[i].getName().contains(".")) {
                        CliearCachUtils.deleteFolderFile(FileUtils.createSDCardResouseDir() + "/" + files[i].getName(), true);

                    } else if (!units.contains(files[i].getName())) {
                        ClearCacheEntity clearCacheEntity = new ClearCacheEntity();
                        clearCacheEntity.setUnit(files[i].getName());

                        try {
                            String path = resoucePath + File.separator
                                    + files[i].getName(); //文件存放路径

                            clearCacheEntity.setSize(CliearCachUtils.getFolderSize(path) + "");

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A folder whose size can't be read is listed as 0 bytes and an error
                            // message is posted, but the loop goes on.
                            clearCacheEntity.setSize("0");
                            Message msg = mHander.obtainMessage();
                            msg.arg1 = GET_CACHE_ERROR;
                            mHander.sendMessage(msg);
                        }

                        // A folder named storage is measured but not listed, so it cannot be
                        // ticked for deletion.
                        if (!files[i].getName().equals("storage")) {
                            ZipList.add(clearCacheEntity);
                        }

                    } else {
                        CliearCachUtils.deleteFolderFile(FileUtils.createSDCardResouseDir() + "/" + files[i].getName(), true);
                    }

                }
                // The handler reads only index 0 of this outer list.
                ArrayList<ArrayList<ClearCacheEntity>> allList = new ArrayList<ArrayList<ClearCacheEntity>>();
                allList.add(ZipList);

                Message msg = mHander.obtainMessage();
                msg.arg1 = GET_CACHE_SUCCESS;
                msg.obj = allList;
                // Every outcome is posted with the same 500 ms delay.
                mHander.sendMessageDelayed(msg, 500);

            } else if (files == null) {
                Message msg = mHander.obtainMessage();
                msg.arg1 = GET_CACHE_ERROR;
                mHander.sendMessageDelayed(msg, 500);
            } else {
                Message msg = mHander.obtainMessage();
                msg.arg1 = GET_CACHE_ZERO;
                mHander.sendMessageDelayed(msg, 500);
            }
        }
    }

    String[] unitName = {"unit1", "unit2", "unit3", "unit4", "unitR1-4", "unit5", "unit6", "unit7", "unit8", "unitR5-8"};

}
