/*
 * Adds nothing to ViewPager; it only passes both standard constructors through, so it can be
 * inflated from layouts.
 */
package cn.talbevan.utils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the introduction pages.
 */
public class IntroduceViewPager extends ViewPager {

    public IntroduceViewPager(Context context) {
        super(context);
    }

    public IntroduceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
