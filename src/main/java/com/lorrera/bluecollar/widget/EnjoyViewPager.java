/*
 * ViewPager subclass with only the XML constructor, so it is declared in layouts and holds the
 * emoji pages.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 聊天表情面板的分页容器，页面由 EmojiParser.createEmojiPages 生成
 */
public class EnjoyViewPager extends ViewPager {

    public EnjoyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
