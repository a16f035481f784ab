package com.zalrilio.testbank.config;

/**
 * Int codes numbered without gaps from 1 to 18, each distinct, so a switch can branch on every
 * one; a new code needs a value outside 1 to 18 to stay distinct.
 */
public interface MsgWhat {

    public static final int isDelay = 1;
    public static final int isComplate = 2;
    public static final int isNext = 3;
    public static final int isRecordOver = 4;
    public static final int isPlayRecordOver = 5;
    public static final int isUpdateUi = 6;
    public static final int isPageChange = 7;
    public static final int isStopAgain = 8;
    public static final int isOneComplate = 9;
    public static final int isInitPoints = 10;
    public static final int isAllComplate = 11;
    public static final int updateVolume = 12;
    /**
     * From here the modifiers read final static, which Java treats the same as static final.
     */
    public final static int error = 13;
    public final static int isFinish = 14;
    public final static int IS_LISTVIEW_FINISH = 15;
    public final static int IS_PLAYING = 16;
    public final static int IS_BUFFER = 17;
    public final static int IS_END_BUFFER = 18;
    
}
