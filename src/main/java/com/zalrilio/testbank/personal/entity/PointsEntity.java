/*
 * Points-ranking row. The fields are public so the list adapter can read them directly; the
 * setters are used while parsing. Only sumPoints and totalCount also have getters.
 */
package com.zalrilio.testbank.personal.entity;

/**
 * 积分排行的一行，由 ParseUtils.parsePointsRank 填充；PointsRankAdapter 直接读字段。
 */
public class PointsEntity {
    public String nickName;
    public String sumPoints;
    public int ranking;
    public String avatar;
    /**
     * Stored on every row rather than once per list.
     */
    public int totalCount;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSumPoints() {
        return sumPoints;
    }

    public void setSumPoints(String sumPoints) {
        this.sumPoints = sumPoints;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
