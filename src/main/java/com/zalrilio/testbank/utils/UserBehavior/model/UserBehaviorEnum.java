/*
 * Two behavior constants with numeric codes and Chinese labels, plus a lookup from code to
 * constant.
 */
package com.zalrilio.testbank.utils.UserBehavior.model;

/**
 *
 * 用户行为枚举
 */

public enum UserBehaviorEnum {

    /*
    未知行为-1;
    操作时长统计-101;
     */

    UNKNOW_BEHAVIOR(-1, "未知行为"),
    STATISTICE_TIME(101, "操作时长统计");

    private final String description;
    private final int sign;

    UserBehaviorEnum(int sign, String description) {
        this.sign = sign;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
    public int getSign() {
        return sign;
    }

    /**
     * Only the code 101 resolves to STATISTICE_TIME; every other value, including -1, returns
     * UNKNOW_BEHAVIOR, so a new constant needs its own check here.
     */
    public static UserBehaviorEnum dealUserBehaviorEnum(int sign){
        if (UserBehaviorEnum.STATISTICE_TIME.getSign() == sign) {
            return STATISTICE_TIME;
        }
        return UNKNOW_BEHAVIOR;
    }

}
