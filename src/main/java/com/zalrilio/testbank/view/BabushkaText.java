/*
 * TextView whose content is an ordered list of styled pieces. Callers build each Piece through its
 * Builder and add, insert or remove pieces by index. display concatenates them into one spannable
 * string, with a color span and an absolute size span per piece. List edits change nothing on
 * screen until display runs again.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 由若干段（Piece）拼成的 TextView，每段有自己的颜色和字号。
 * addPiece/removePiece 只改段表，display() 才把段表拼好显示出来。
 */
public class BabushkaText extends TextView {

    private final List<Piece> pieces = new ArrayList<>();

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPiece(Piece piece) {
        pieces.add(piece);
    }

    /**
     * Insert and remove throw on an out-of-range index, unlike getPiece.
     */
    public void addPiece(Piece piece, int index) {
        pieces.add(index, piece);
    }

    public void removePiece(int index) {
        pieces.remove(index);
    }

    /**
     * 越界时返回 null。
     */
    public Piece getPiece(int index) {
        if (index < 0 || index >= pieces.size()) {
            return null;
        }
        return pieces.get(index);
    }

    /**
     * 清空段表和显示的文字。
     */
    public void reset() {
        pieces.clear();
        setText("");
    }

    public void display() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Piece piece : pieces) {
            // start and end bracket only this piece's text; for pieces "A" and "BC" the spans
            // cover 0–1 and 1–3.
            int start = builder.length();
            builder.append(piece.text);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(piece.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without the dip flag, AbsoluteSizeSpan treats textSize as pixels.
            builder.setSpan(new AbsoluteSizeSpan(piece.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    public static class Piece {
        private final String text;
        private final int textColor;
        private final int textSize;

        private Piece(Builder builder) {
            text = builder.text;
            textColor = builder.textColor;
            textSize = builder.textSize;
        }

        public static class Builder {
            private final String text;
            /**
             * Unset color and size stay 0, so a piece built without them has a fully transparent
             * color and a zero text size.
             */
            private int textColor;
            private int textSize;

            public Builder(String text) {
                this.text = text;
            }

            public Builder textColor(int textColor) {
                this.textColor = textColor;
                return this;
            }

            /**
             * 字号，单位 px。
             */
            public Builder textSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            /**
             * Copies the builder's current values, so later builder calls do not change pieces
             * already built.
             */
            public Piece build() {
                return new Piece(this);
            }
        }
    }
}
