/*
 * Builds the chat emoji panel from the 80 code points U+1F600 to U+1F64F, each shown as plain text
 * in a TextView cell. Cells fill rows of 7, and rows fill pages of 3, so a page holds 21 cells.
 * The caller gets the list of page views and routes every click through one listener, which finds
 * the emoji in the cell's keyed tag. Inserting an emoji and displaying message text both use the
 * text unchanged.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.StatusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情：Unicode 表情字符（U+1F600 起的表情区），作为普通文字随消息发送，因此不需要图片与编码表。
 */
public class EmojiParser {
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;
    private static final int COLUMNS = 7;
    private static final int ROWS = 3;

    /**
     * One shared instance, created eagerly; the class keeps no per-call state.
     */
    private static final EmojiParser instance = new EmojiParser();

    public static EmojiParser getInstance() {
        return instance;
    }

    private EmojiParser() {
    }

    /**
     * 表情面板：每页 ROWS 行 COLUMNS 列；每个表情格带 tag "custom_enjoy" 及 R.id.chat_enjoy_id 下的
     * StatusInfo（code 为码点，message 为表情文字），点击交给 listener。
     */
    public List<View> createEmojiPages(Activity activity, View.OnClickListener listener, ViewPager viewPager) {
        List<View> pages = new ArrayList<>();
        LinearLayout page = null;
        LinearLayout row = null;
        int index = 0;
        for (int code = FIRST_EMOJI; code <= LAST_EMOJI; code++, index++) {
            // A new page starts every 21 cells. For 80 emoji that gives pages starting at indexes
            // 0, 21, 42 and 63, so 4 pages, with the last holding 17 cells.
            if (index % (COLUMNS * ROWS) == 0) {
                page = new LinearLayout(activity);
                page.setOrientation(LinearLayout.VERTICAL);
                pages.add(page);
            }
            if (index % COLUMNS == 0) {
                row = new LinearLayout(activity);
                // Height 0 with weight 1 makes the rows of a page share its height equally.
                page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Character.toChars yields a surrogate pair for these code points, so each emoji is a
            // two-char string.
            String text = new String(Character.toChars(code));
            StatusInfo statusInfo = new StatusInfo();
            statusInfo.setCode(code);
            statusInfo.setMessage(text);

            TextView cell = new TextView(activity);
            cell.setText(text);
            cell.setTextSize(24);
            cell.setGravity(Gravity.CENTER);
            // The plain tag and the keyed R.id.chat_enjoy_id tag are separate slots, so setting
            // both keeps both.
            cell.setTag("custom_enjoy");
            cell.setTag(R.id.chat_enjoy_id, statusInfo);
            cell.setOnClickListener(listener);
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // 末行不足一行时补空位，使各格宽度一致
        while (row != null && row.getChildCount() < COLUMNS) {
            row.addView(new View(activity), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        return pages;
    }

    /**
     * 输入框中插入的表情：表情即文字本身
     */
    public SpannableString buildEmojiSpan(Context context, int code, String text, int size) {
        // Uses the given text when it is present; otherwise it builds the string from the code
        // point, for example 0x1F600 becomes its two-char form.
        return new SpannableString(text == null ? new String(Character.toChars(code)) : text);
    }

    /**
     * 显示消息文字：Unicode 表情由字体直接绘出，无需替换
     */
    public SpannableString parseEmoji(Context context, String content, int size) {
        // Null content becomes an empty span rather than an error.
        return new SpannableString(content == null ? "" : content);
    }
}
