/*
 * Robolectric tests of shared code the screens rely on: the base screen's lifecycle and its place
 * in ActivityStack, lenient JSON reading in JsonUtils, and the month, week and year ranges and
 * comparisons in DateUtils2.
 */
package com.brasatia.qiyiplus;

import android.content.Intent;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.ui.activity.home.CreaditNewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: the base screen's order and stack, JSON reading and date ranges. */
public class CoreTest extends AppTestCase {

    /**
     * After setup, the screen shows the time passed in its Intent extras and is in
     * ActivityStack.stack. Destroying it removes it from the stack, and finishAll finishes a
     * screen that is still live.
     */
    @Test
    public void screenReadsItsDataBeforeItsViewsAndStaysInTheStackUntilDestroyed() {
        Intent intent = new Intent().putExtra("time", "2026-03-01").putExtra("msgamount", "80").putExtra("pmsgid", "");
        ActivityController<CreaditNewsDetailActivity> controller =
                Robolectric.buildActivity(CreaditNewsDetailActivity.class, intent).setup();
        CreaditNewsDetailActivity screen = controller.get();
        assertEquals("2026-03-01", ((TextView) screen.findViewById(R.id.time)).getText().toString());
        assertTrue(ActivityStack.stack.contains(screen));

        controller.destroy();
        assertFalse(ActivityStack.stack.contains(screen));

        CreaditNewsDetailActivity second = start(CreaditNewsDetailActivity.class, intent);
        ActivityStack.finishAll();
        assertTrue(second.isFinishing());
    }

    /**
     * getModle returns null instead of throwing for input that is not JSON, such as HTML or an
     * empty string. getString returns a nested value as raw JSON text and a number as its text. It
     * returns null for a missing key or null input.
     */
    @Test
    public void jsonIsReadLeniently() {
        Bean_S_Base reply = JsonUtils.getModle("{\"code\":101,\"msg\":\"x\"}", Bean_S_Base.class);
        assertEquals(101, reply.getCode());
        assertNull(JsonUtils.getModle("<html>", Bean_S_Base.class));
        assertNull(JsonUtils.getModle("", Bean_S_Base.class));

        String reply2 = "{\"data\":{\"dataList\":[{\"a\":1}]},\"code\":0}";
        assertEquals("[{\"a\":1}]", JsonUtils.getString(JsonUtils.getString(reply2, "data"), "dataList"));
        assertEquals("0", JsonUtils.getString(reply2, "code"));
        assertNull(JsonUtils.getString(reply2, "msg"));
        assertNull(JsonUtils.getString(null, "msg"));
    }

    /**
     * formatDateByInt takes a zero-based month (1 is February) while getDaysByYearMonth takes a
     * one-based one (2 is February). Weeks run Monday to Sunday, so Sunday 2024-03-10 lies in the
     * week from 03-04. Offset 0 gives the start of the period and -1 its end. compareDate returns
     * 1 when the first date is the earlier one.
     */
    @Test
    public void dateRangesCoverWholePeriods() throws Exception {
        assertEquals("2024-02-01", DateUtils2.formatDateByInt(2024, 1, 1));
        assertEquals("2024-02-29", DateUtils2.getLastDay("2024-02-10"));
        assertEquals("2024-02-01", DateUtils2.getFirstDay("2024-02-10"));
        assertEquals(28, DateUtils2.getDaysByYearMonth(2023, 2));

        Calendar sunday = Calendar.getInstance();
        sunday.set(2024, Calendar.MARCH, 10);
        assertEquals("2024-03-04", DateUtils2.getSpecialDate(sunday, Calendar.DAY_OF_WEEK, 0));
        assertEquals("2024-03-10", DateUtils2.getSpecialDate(sunday, Calendar.DAY_OF_WEEK, -1));
        assertEquals("2024-03-31", DateUtils2.getSpecialDate(sunday, Calendar.DATE, -1));
        assertEquals("2024-01-01", DateUtils2.getSpecialDate(sunday, Calendar.DAY_OF_YEAR, 0));

        assertEquals(1, DateUtils2.compareDate("2024-03-01", "2024-03-02"));
        assertEquals(0, DateUtils2.compareDate("2024-03-01", "2024-03-01"));
        assertEquals(-1, DateUtils2.compareDate("2024-03-02", "2024-03-01"));
    }
}
