/*
 * Checks that AdapterPager gives a ViewPager one page per drawable id, in array order, and none
 * for an empty array. It does this by attaching the pager inside a Robolectric activity and
 * counting the pager's child views.
 */
package com.obmetra.globle.talkingcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterPagerTest {

    static ViewPager laidOutPager(int[] drawables) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new AdapterPager(activity, drawables));
        // ViewPager adds its pages while it measures and lays out, so queued main looper work is
        // run before any children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void onePagePerDrawableAndNoneForAnEmptyArray() {
        ViewPager pager = laidOutPager(new int[]{R.drawable.normal1, R.drawable.sound_on});
        assertEquals(2, pager.getChildCount());
        assertEquals(R.drawable.normal1, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());

        assertEquals(0, laidOutPager(new int[0]).getChildCount());
    }
}
