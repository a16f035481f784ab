/*
 * Measures how long the app and a set of listed pages are actively used, in whole seconds, and
 * stores the results through DataProvider. The app-launch advice inserts an application record and
 * creates both gap lists. Each background-to-foreground pair adds the seconds spent in background
 * to those lists. On backgrounding, or when a base activity is destroyed, active time is computed
 * as elapsed time minus the summed gaps and written back as an update. Opening a listed page
 * switches to page mode and starts a second record and gap list, and closing the page writes its
 * time and switches back; all of this state lives in the one instance returned by aspectOf.
 */
package com.zalrilio.testbank.utils.UserBehavior;

import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.utils.UserBehavior.model.ClientModuleEnum;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorLocationEnum;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorModel;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 用户行为分析切面
 */

@Aspect
public class UserBehaviorAspect {

    //应用被打开的时间戳
    private long applictionLaunchTimeStamp;
    //功能页被打开的时间戳
    private long functionLaunchTimeStamp;
    //应用由前台切换到后台的时间戳
    private long backgroundTimeStamp;

    //记录应用在后台的持续时间
    private ArrayList<Long> applictionDurations;
    //记录功能页在后台的持续时间
    private ArrayList<Long> functionDurations;


    //记录应用信息的对象
    private UserBehaviorModel applicationModel;

    //记录功能页信息的对象
    private UserBehaviorModel functionModel;

    //记录在哪个界面采集用户行为信息的标识
    private UserBehaviorLocationEnum mUserBehaviorLocationEnum;

    /**
     * Storage shared with UserBehaviorManager: each record is inserted once when its timing
     * starts, then updated in place as its end time and active duration change.
     */
    private DataProvider mDataProvider;

    /**
     * The single holder of all timing state, because every advice call reaches the aspect through
     * aspectOf.
     */
    private static UserBehaviorAspect sInstance;

    /**
     * 手工织入时取切面实例（ajc 生成的同名方法的替代）
     */
    public static UserBehaviorAspect aspectOf() {
        // Created lazily on the first call, and the same object is returned after that.
        if (sInstance == null) {
            sInstance = new UserBehaviorAspect();
        }
        return sInstance;
    }

    public UserBehaviorAspect() {
        mDataProvider = DataProvider.getInstance();
    }

    /**
     * 应用数据连接点。
     */
    @Pointcut("execution(* com.zalrilio.testbank.StartApp.onCreate(..))")
    public void timeStatisticsStart() {
    }

    /**
     * 在应用打开时，统计应用行为数据。
     *
     * @param joinPoint 连接点
     */
    @After("timeStatisticsStart()")
    public void onCreate(JoinPoint joinPoint) {
        //设置记录应用信息
        mUserBehaviorLocationEnum = UserBehaviorLocationEnum.USER_BEHAVIOR_LOCATION_APPLICATION;
        //初始化应用背景持续时间
        applictionDurations = new ArrayList<>();
        //初始化功能页背景持续时间
        functionDurations = new ArrayList<>();
        //记录应用被打开的时间戳
        applictionLaunchTimeStamp = currentTime();
        // A new record for each launch: getSystemInfo adds version, OS, device and behavior type
        // before the insert, and the background and terminate advice later update this same
        // object.
        applicationModel = new UserBehaviorModel();
        applicationModel.setStartTime(applictionLaunchTimeStamp);
        applicationModel.setClientModule(ClientModuleEnum.APPLICATION.getSign());
        mDataProvider.insertUserBehavior(UserBehaviorManager.getSystemInfo(applicationModel));
    }

    /**
     * 应用时间统计连接点。
     */
    @Pointcut("execution(* com.zalrilio.testbank.StartApp.MyAppStatusListener.onBecameForeground(..))")
    public void timeStatisticsForeground() {
    }

    /**
     * 在应用回到前台时，继续统计应用行为时间。
     *
     * @param joinPoint 连接点
     */
    @Before("timeStatisticsForeground()")
    public void onBecameForeground(JoinPoint joinPoint) {
        // Zero only before any background or terminate advice has run, so the first foreground
        // after a cold start adds no gap; after that the field keeps its last value, so each gap
        // is measured from the most recent background or terminate.
        if (backgroundTimeStamp != 0) {
            //求出应用在后台的时间
            long durations = currentTime() - backgroundTimeStamp;
            applictionDurations.add(durations);
            // A gap also counts against the page only while page mode is set, and the page list is
            // cleared whenever a page opens, so gaps from before it opened do not reduce its time.
            if (mUserBehaviorLocationEnum == UserBehaviorLocationEnum.USER_BEHAVIOR_LOCATION_ACTIVITY)
                functionDurations.add(durations);
        }
    }

    /**
     * 应用时间统计连接点。
     */
    @Pointcut("execution(* com.zalrilio.testbank.StartApp.MyAppStatusListener.onBecameBackground(..))")
    public void timeStatisticsBackground() {
    }

    /**
     * 在应用切换至后台后，停止行为时间统计。
     *
     * @param joinPoint 连接点
     */
    @Before("timeStatisticsBackground()")
    public void onBecameBackground(JoinPoint joinPoint) {
        //记录应用切换至后台的时间戳
        backgroundTimeStamp = currentTime();
        //应用自打开以来的时长(包含在后台)
        long max = backgroundTimeStamp - applictionLaunchTimeStamp;
        //计算应用在后台运行的总时间
        long min = 0;
        for (long time : applictionDurations) {
            min += time;
        }
        // Example: launched at 1000, backgrounded at 1100, with one earlier gap of 30 seconds,
        // gives max 100, min 30 and activeDuration 70, the seconds spent in foreground.
        long activeDuration = max - min;
        // A zero or negative result skips the update, so the stored record keeps its previous end
        // time and duration.
        if (activeDuration > 0) {
            applicationModel.setEndTime(backgroundTimeStamp);
            applicationModel.setActiveDuration(activeDuration);
            mDataProvider.updateUserBehavior(applicationModel);

        }
        if (mUserBehaviorLocationEnum == UserBehaviorLocationEnum.USER_BEHAVIOR_LOCATION_ACTIVITY) {
            //功能页自打开以来的时长
            max = backgroundTimeStamp - functionLaunchTimeStamp;
            //功能页在后台运行的时间
            min = 0;
            for (long time : functionDurations) {
                min += time;
            }
            // Same arithmetic as for the app, but it starts at the page's open time and subtracts
            // only the gaps recorded while the page was open.
            long activeFunction = max - min;
            if (activeFunction > 0) {
                functionModel.setEndTime(backgroundTimeStamp);
                functionModel.setActiveDuration(activeFunction);
                mDataProvider.updateUserBehavior(functionModel);
            }
            // The page stays marked as open, so the gap until the next foreground is charged to it
            // too; only functionOnDestroy marks it closed.
        }

    }

    /**
     * 应用时间统计连接点。
     */
    @Pointcut("execution(* com.zalrilio.testbank.base.activity.BaseFragmentActivity.onDestroy(..)) " +
            "||execution(* com.zalrilio.testbank.base.activity.BaseActivity.onDestroy(..))")
    public void timeStatisticsTerminate() {
    }

    /**
     * 应用退出连接点
     *
     * @param joinPoint
     */
    @After("timeStatisticsTerminate()")
    public void onTerminate(JoinPoint joinPoint) {
        //记录应用切换至后台的时间戳
        backgroundTimeStamp = currentTime();
        //应用自打开以来的时长(包含在后台)
        long max = backgroundTimeStamp - applictionLaunchTimeStamp;
        //计算应用在后台运行的总时间
        long min = 0;
        for (long time : applictionDurations) {
            min += time;
        }
        long activeDuration = max - min;
        // Runs after the onDestroy of either base activity class, so each destroyed screen
        // rewrites the application record up to that moment; it also moves backgroundTimeStamp,
        // from which the next foreground gap is measured.
        if (activeDuration > 0) {

            applicationModel.setEndTime(backgroundTimeStamp);
            applicationModel.setActiveDuration(activeDuration);
            mDataProvider.updateUserBehavior(applicationModel);
        }
    }

    /**
     * 监听指定界面的打开与关闭
     */
    @Pointcut(
            "execution(* com.julihuxin.shanlvyy.lesson.text.listen.ListenLessonActivity.onCreate(..)) " +
                    "||execution(* com.julihuxin.shanlvyy.lesson.word.activity.WordListActivity.onCreate(..)) " +
                    "||execution(* com.julihuxin.shanlvyy.lesson.text.read.LessonActivity.onCreate(..))" +
                    "||execution(* com.julihuxin.shanlvyy.lesson.text.recitation.activity.ReciteLessonActivity.onCreate(..))" +
                    "||execution(* com.julihuxin.shanlvyy.lesson.word.activity.LearnWordActivity.onCreate(..))" +
                    "||execution(* com.julihuxin.shanlvyy.lesson.practice.activity.SpokenPracticeActivity.onCreate(..))" +
                    "||execution(* com.julihuxin.shanlvyy.question.activity" +
                    ".JuniorActivity.onCreate(..)) " +
                    "||execution(* com.julihuxin.shanlvyy.main.activity.MicroClassActivity.onCreate(..)) " +
                    "||execution(* com.julihuxin.shanlvyy.lesson.revision.RevisionActivity.onCreate(..))"
    )
    public void timeStatisticsFunctionOnCreate() {
    }

    /**
     * 监听功能页的打开
     *
     * @param joinPoint
     */
    @Before("timeStatisticsFunctionOnCreate()")
    public void functionOnCreate(JoinPoint joinPoint) {
        // Runs before the page's own onCreate body, so page mode is already set for any later gap;
        // clearing the list depends on the app-launch advice having created it.
        mUserBehaviorLocationEnum = UserBehaviorLocationEnum.USER_BEHAVIOR_LOCATION_ACTIVITY;
        functionDurations.clear();
        functionLaunchTimeStamp = currentTime();
        functionModel = new UserBehaviorModel();
        // No client module is set here; getClientModuleSign adds it later when a traced method
        // runs on this page.
        functionModel.setStartTime(functionLaunchTimeStamp);
        mDataProvider.insertUserBehavior(UserBehaviorManager.getSystemInfo(functionModel));
    }


    /**
     * 监听指定界面的打开与关闭
     */
    @Pointcut("execution(* com.julihuxin.shanlvyy.lesson.text.listen.ListenLessonActivity.onDestroy(..)) " +
            "||execution(* com.julihuxin.shanlvyy.lesson.word.activity.WordListActivity.onDestroy(..)) " +
            "||execution(* com.julihuxin.shanlvyy.lesson.text.read.LessonActivity.onDestroy(..))" +
            "||execution(* com.julihuxin.shanlvyy.lesson.text.recitation.activity.ReciteLessonActivity.onDestroy(..))" +
            "||execution(* com.julihuxin.shanlvyy.lesson.word.activity.LearnWordActivity.onDestroy(..))" +
            "||execution(* com.julihuxin.shanlvyy.lesson.practice.activity.SpokenPracticeActivity.onDestroy(..))" +
            "||execution(* com.julihuxin.shanlvyy.question.activity" +
            ".JuniorActivity.onDestroy(..)) " +
            "||execution(* com.julihuxin.shanlvyy.main.activity.MicroClassActivity.onDestroy(..)) " +
            "||execution(* com.julihuxin.shanlvyy.lesson.revision.RevisionActivity.onDestroy(..))"
    )
    public void timeStatisticsFunctionOnDestroy() {
    }


    /**
     * 监听功能页的关闭
     *
     * @param joinPoint
     */
    @Before("timeStatisticsFunctionOnDestroy()")
    public void functionOnDestroy(JoinPoint joinPoint) {
        // The page's close time. Example: opened at 500, closed at 620, with one 20-second gap,
        // gives 120 minus 20, so 100 active seconds.
        long functionLaunchTime = currentTime();
        //功能页自打开以来的时长
        long max = functionLaunchTime - functionLaunchTimeStamp;
        //功能页在后台运行的时间
        long min = 0;
        for (long time : functionDurations) {
            min += time;
        }
        long activeDuration = max - min;
        if (activeDuration > 0) {
            functionModel.setEndTime(functionLaunchTime);
            functionModel.setActiveDuration(activeDuration);
            mDataProvider.updateUserBehavior(functionModel);
        }
        //重新标识在应用界面统计行为时间
        mUserBehaviorLocationEnum = UserBehaviorLocationEnum.USER_BEHAVIOR_LOCATION_APPLICATION;
    }

    /**
     * Matches any method annotated with UserBehaviorTrace; the advice below casts that method's
     * first argument to Integer, so it has to be the module code.
     */
    @Pointcut("execution(@com.zalrilio.testbank.utils.UserBehavior.UserBehaviorTrace * *(..))")
    public void clientModuleSign() {
    }

    @After("clientModuleSign()")
    public void getClientModuleSign(JoinPoint joinPoint) throws Throwable {

        // Unboxing needs a non-null Integer first argument, and the code is attached to the
        // current page record, which must already exist from functionOnCreate.
        int clientModule = ((Integer) joinPoint.getArgs()[0]).intValue();
        functionModel.setClientModule(clientModule);
        mDataProvider.updateUserBehavior(functionModel);
    }


    //获取当前时间
    private long currentTime() {
        // Whole seconds since the epoch; every start, end and duration in these records uses this
        // unit, unlike the millisecond upload time kept by UserBehaviorManager.
        return System.currentTimeMillis() / 1000;
    }
}
