/*
 * Inflates a three-text title bar into itself and fills the texts from the leftText, titleText and
 * rightText XML attributes.
 */
package com.dravonia.jkx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.jkx.R;

/**
 * 用   途： 页面标题栏，左边返回(tv_left)，中间标题(tv_title)，右边按钮(tv_right)
 * The three children exist from construction, so bindings find them right after setContentView.
 */
public class PageTitleView extends LinearLayout {

    public PageTitleView(Context context) {
        this(context, null);
    }

    public PageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, this LinearLayout is the parent of the inflated children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_page_title, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageTitleView);
        String leftText = a.getString(R.styleable.PageTitleView_leftText);
        String titleText = a.getString(R.styleable.PageTitleView_titleText);
        String rightText = a.getString(R.styleable.PageTitleView_rightText);
        // All three strings are read before recycle, because the TypedArray must not be used after
        // it is recycled.
        a.recycle();

        // Only the left text keeps the layout's own text when its attribute is absent; the title
        // and right texts are set to null, which a TextView shows as empty.
        if (leftText != null) {
            ((TextView) findViewById(R.id.tv_left)).setText(leftText);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(titleText);
        ((TextView) findViewById(R.id.tv_right)).setText(rightText);
    }
}
