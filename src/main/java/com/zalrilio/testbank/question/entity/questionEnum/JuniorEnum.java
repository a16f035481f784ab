/*
 * Maps each junior-school grammar or skill category to a numeric library type, a drawable and a
 * Chinese label. Declaration order matters. getType4Position matches a list position against each
 * constant's ordinal. getImgList4JuniorEnum builds one StudyModel per constant in that same order,
 * so image position n and library type position n refer to the same category. The twenty constants
 * include COLLECT and UN_KNOW, so both also get a cell in the image list.
 */
package com.zalrilio.testbank.question.entity.questionEnum;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.StudyModel;

import java.util.ArrayList;
import java.util.List;

public enum JuniorEnum {
    TERM(12, R.drawable.xsc_mc, "名词"),
    ARTICLE(9, R.drawable.xsc_gc, "冠词"),
    PRONOUN(6, R.drawable.xsc_dc, "代词"),
    ADVERB(19, R.drawable.xsc_xrcfc, "形容词副词"),
    NUMBER(17, R.drawable.xsc_sc, "数词"),
    PREPOSITION(10, R.drawable.xsc_jc, "介词"),
    VERB(7, R.drawable.xsc_dongci, "动词"),
    CONJUNCTION(11, R.drawable.xsc_lc, "连词"),
    FUNCTION(8, R.drawable.xsc_gnjx, "功能句型"),
    TENSE(15, R.drawable.xsc_st, "时态"),
    THEREBE(23, R.drawable.xsc_therebe, "therebe句型"),
    SENTENCE(13, R.drawable.xsc_jzzl, "句子种类"),
    QUESTION(20, R.drawable.xsc_ywj, "疑问句"),
    SCENE(14, R.drawable.xsc_qjjj, "情景交际"),

    CLOZE(18, R.drawable.xsc_wxtk, "完形填空"),
    READ(22, R.drawable.xsc_yd, "阅读"),
    WRITE(16, R.drawable.xsc_smbd, "书面表达"),
    VOICE(21, R.drawable.xsc_yy, "语音"),
    COLLECT(0, R.drawable.xsc_tmsc, "题目收藏"),
    UN_KNOW(-1, 0, "未知"),;

    private int libType;
    private int drawable;
    private String description;

    JuniorEnum(int libType, int drawable, String description) {
        this.libType = libType;
        this.drawable = drawable;
        this.description = description;
    }

    public int getLibType() {
        return libType;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Linear scan by ordinal. For example, position 1 hits ARTICLE and returns 9. Position 19 is
     * UN_KNOW itself. Any position outside 0 to 19 falls through to UN_KNOW, so the method returns
     * -1 rather than throwing.
     */
    public static int getType4Position(int position) {
        for (JuniorEnum enu : JuniorEnum.values()) {
            if (enu.ordinal() == position) {
                return enu.getLibType();
            }
        }
        return UN_KNOW.getLibType();
    }

    //获取语法目录的所有图片集合List
    public static List<StudyModel> getImgList4JuniorEnum() {
        List<StudyModel> studyModels = new ArrayList<>();
        for (JuniorEnum enu : JuniorEnum.values()) {
            StudyModel studyModel = new StudyModel();
            // Only the image id is filled in. Callers map a tapped position back to a category
            // through getType4Position, not through the model.
            studyModel.item_iv = enu.getDrawable();
            studyModels.add(studyModel);
        }
        return studyModels;
    }

}
