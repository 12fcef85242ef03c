/*
 * Opens the profile edit page for an account whose uid, ticket, birthday and city are preset in
 * AppConfig. It taps a row and works the dialog that appears through that dialog's WheelView
 * children. open() polls the main looper until a dialog with wheels exists, because the hometown
 * picker needs places from the server started in setUp. turn() drags a wheel by whole rows,
 * selected() rebuilds the date from the three wheels, and tapOk() clicks the dialog's OK text.
 * logOut clears the same keys and stops the server.
 */
package com.uc.vmlite.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.me.profile.ProfileEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The pickers of the profile page. A tap on the birthday opens the date picker on the stored date;
 * a tap on the hometown opens the province and city picker, loaded from the (stand-in) server, on
 * the stored city. The wheels are turned by dragging, and OK writes the pick back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePickersTest {

    private ProfileEditActivity page;
    private Dialog picker;
    /**
     * Holds the wheels in view-tree order: the date picker gives year, month and day at indexes 0
     * to 2, and the hometown picker gives province and city.
     */
    private List<WheelView> wheels;

    @Before
    public void setUp() throws Exception {
        LooperWait.startServer();
        AppConfig.setConfig("uid", "u1");
        AppConfig.setConfig("ticket", "t1");
        AppConfig.setConfig("birthday", "31 , Jan , 2000");
        AppConfig.setConfig("country_id", "IN");
        AppConfig.setConfig("city_id", "IN-KA-MYS");
        page = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        idle();
    }

    private void open(int row) throws InterruptedException {
        page.findViewById(row).performClick();
        // the hometown waits for the places from the server
        for (int i = 0; i < 100 && (wheels == null || wheels.isEmpty()); i++) {
            idle();
            picker = ShadowDialog.getLatestDialog();
            wheels = picker == null ? null : find(picker.getWindow().getDecorView(), WheelView.class, new ArrayList<>());
            // Skips the sleep once wheels are found, since the loop is about to end.
            Thread.sleep(wheels == null || wheels.isEmpty() ? 50 : 0);
        }
    }

    @After
    public void logOut() {
        AppConfig.setConfig("uid", "");
        AppConfig.setConfig("ticket", "");
        AppConfig.setConfig("birthday", "");
        AppConfig.setConfig("country_id", "");
        AppConfig.setConfig("city_id", "");
        LooperWait.stopServer();
    }

    @Test
    public void pickedDateReplacesTheBirthday() throws InterruptedException {
        open(R.id.birth);
        assertTrue(picker.isShowing());
        assertEquals(3, wheels.size());
        assertEquals("31 , Jan , 2000", selected());

        // Three rows back from day 31 gives 28, then two rows on from January gives March.
        turn(wheels.get(2), -3); // the 28th
        turn(wheels.get(1), 2); // March
        tapOk();
        assertFalse(picker.isShowing());
        assertEquals("28 , Mar , 2000", ((TextView) page.findViewById(R.id.birth)).getText().toString());
    }

    @Test
    public void daysFollowTheMonthAndYearAndTheRangeEndsToday() throws InterruptedException {
        open(R.id.birth);
        // One month on from 31 January lands on February, so the day falls to 29, the last day in
        // the leap year 2000.
        turn(wheels.get(1), 1);
        assertEquals("February of a leap year", "29 , Feb , 2000", selected());
        // A year on gives 2001, which is not a leap year, so the day drops to 28 and the day list
        // ends at 28, at index 27.
        turn(wheels.get(0), 1);
        assertEquals("28 , Feb , 2001", selected());
        assertEquals(28, wheels.get(2).getItem(27));

        // 200 rows is more than the years left, so the year wheel stops at the current year, the
        // top of its range.
        turn(wheels.get(0), 200);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), wheels.get(0).getItem(wheels.get(0).getSelected()));
        turn(wheels.get(1), 12);
        // Calendar.MONTH counts from 0 while the month wheel holds 1 to 12, hence the +1.
        assertEquals("no month after this one", today.get(Calendar.MONTH) + 1, wheels.get(1).getItem(wheels.get(1).getSelected()));
        // Dragging 200 rows back stops at 1900, the first year on the wheel.
        turn(wheels.get(0), -200);
        assertEquals(1900, wheels.get(0).getItem(wheels.get(0).getSelected()));
    }

    @Test
    public void hometownPickerOpensOnTheStoredCityAndItsCitiesFollowTheProvince() throws InterruptedException {
        open(R.id.hometown);
        assertEquals(2, wheels.size());
        // The stored city IN-KA-MYS opens the wheels on that city and its province.
        assertEquals("Karnataka", wheels.get(0).getItem(wheels.get(0).getSelected()).toString());
        assertEquals("Mysuru", wheels.get(1).getItem(wheels.get(1).getSelected()).toString());

        // Moving to the next province refills the city wheel from its first item; one row on from
        // Mumbai is Pune, and OK writes "city , province".
        turn(wheels.get(0), 1);
        assertEquals("Maharashtra", wheels.get(0).getItem(wheels.get(0).getSelected()).toString());
        assertEquals("Mumbai", wheels.get(1).getItem(0).toString());
        turn(wheels.get(1), 1);
        tapOk();
        assertEquals("Pune , Maharashtra", ((TextView) page.findViewById(R.id.hometown)).getText().toString());
    }

    /** Drags the wheel slowly by rows rows (up for the later ones) and lets it go. */
    private static void turn(WheelView wheel, int rows) {
        // The wheel shows seven rows, so one row is a seventh of its measured height; a 350-pixel
        // wheel gives 50 pixels a row.
        float row = wheel.getMeasuredHeight() / 7f;
        long time = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Uses two moves per row 200 ms apart, with a 400 ms gap before the finger lifts, which
        // keeps the drag slow all the way to the release.
        int steps = Math.abs(rows) * 2;
        for (int step = 1; step <= steps; step++) {
            // Moving the finger up, toward smaller y, reaches later items; a rows value of -3
            // moves the finger down three rows instead.
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 200, MotionEvent.ACTION_MOVE, x, y - rows * row * step / steps, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + steps * 200 + 400, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        idle();
    }

    private String selected() {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        Object day = wheels.get(2).getItem(wheels.get(2).getSelected());
        int month = (Integer) wheels.get(1).getItem(wheels.get(1).getSelected());
        Object year = wheels.get(0).getItem(wheels.get(0).getSelected());
        // The day must be an Integer for %02d, and the month number picks its short name: 28, 3
        // and 2000 give "28 , Mar , 2000", the form the birthday is stored in.
        return String.format("%02d , %s , %s", day, months[month - 1], year);
    }

    private void tapOk() {
        for (TextView view : find(picker.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Matches on the platform's OK label and clicks every view in the dialog that shows
            // it.
            if (page.getString(android.R.string.ok).contentEquals(view.getText())) {
                view.performClick();
            }
        }
        idle();
    }

    /**
     * Searches depth first, checking each parent before its children, appends the matches to the
     * list passed in, and returns that same list.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
