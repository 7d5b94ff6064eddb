/*
 * Builds the body of an Android dialog as a vertical layout: a scrolling column of caller views,
 * with an optional checkbox fixed below it. Callers create the builder, add views with addContent,
 * optionally call addDontShowNext, then place the root from getContents in a dialog. After the
 * user responds, isCheckedDontShow reads the checkbox. Content wraps a single TextView, and its
 * getContent result can be passed to addContent.
 */
package com.sp.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DialogContentsBuilder {

    /**
     * Root returned by getContents; it holds the scroll view and, once added, the checkbox below
     * it.
     */
    private LinearLayout mParentView;
    /**
     * Column inside the scroll view that receives every addContent view, so only these views
     * scroll.
     */
    private LinearLayout mContents;
    private ScrollView mScrollView;
    /**
     * Null until addDontShowNext runs, and isCheckedDontShow reports false while it is null.
     */
    private CheckBox mDontShowCheckBox;

    public DialogContentsBuilder(Context context) {
        init(context, Color.BLACK);
    }

    public DialogContentsBuilder(Context context, int backColor) {
        init(context, backColor);
    }

    /**
     * Because this method is public, calling it again builds a fresh view tree and drops the
     * checkbox reference, discarding anything added before.
     */
    public void init(Context context, int backColor) {
        mParentView = new LinearLayout(context);
        mParentView.setOrientation(LinearLayout.VERTICAL);
        mParentView.setBackgroundColor(backColor);

        mScrollView = new ScrollView(context);
        mContents = new LinearLayout(context);
        mContents.setOrientation(LinearLayout.VERTICAL);
        mContents.setPadding(5, 10, 10, 10);

        // A ScrollView takes a single child, so all content is grouped in mContents.
        mScrollView.addView(mContents);

        mParentView.addView(mScrollView);
    }

    public void addContent(View content) {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The first child gets a 2-pixel top margin and each later one gets 7, so three views get
        // 2, 7 and 7.
        if (mContents.getChildCount() == 0) {
            params.topMargin = 2;
        } else {
            params.topMargin = 7;
        }
        // This replaces any layout params the view already had.
        content.setLayoutParams(params);

        mContents.addView(content);

    }

    public void addDontShowNext(String text) {

        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The checkbox goes into mParentView, not mContents, so it stays visible below the
        // scrolling area. A second call adds another checkbox, and only the latest one is tracked.
        mDontShowCheckBox = new CheckBox(mParentView.getContext());
        mDontShowCheckBox.setLayoutParams(params);
        mDontShowCheckBox.setText(text);
        mParentView.addView(mDontShowCheckBox);
    }

    public boolean isCheckedDontShow() {
        return mDontShowCheckBox == null ? false : mDontShowCheckBox.isChecked();
    }

    public View getContents() {
        return mParentView;
    }

    static public class Content {
        private TextView mContent;

        public Content(Context context) {
            mContent = new TextView(context);
        }

        public TextView getContent() {
            return mContent;
        }

        public void setText(String text) {
            mContent.setText(text);
        }

        public void setTextSize(float size) {
            mContent.setTextSize(size);
        }

        public void setTextColor(int color) {
            mContent.setTextColor(color);
        }

        public void setBackground(int res) {
            mContent.setBackgroundResource(res);
        }
    }
}
