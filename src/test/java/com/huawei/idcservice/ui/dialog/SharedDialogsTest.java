/*
 * Exercises the shared dialog helpers and list views inside a real `FragmentActivity`. The helpers
 * covered are stacked sheets, swipe-menu rows, a linear list filled from an adapter, and the
 * single progress or loading dialog. The helpers keep static state such as the open sheets and the
 * current progress dialog, so `setUp` clears it before each test. Dialogs are found with
 * `ShadowDialog.getLatestDialog` and their rows with the text search in `findText`, and the main
 * looper is idled after each action so that posted work runs before the asserts.
 */
package com.huawei.idcservice.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.ui.view.swipemenulistview.MenuCreatorTool;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared dialogs and list views at work in a running activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedDialogsTest {
    /**
     * Made the current activity in `setUp`, because the progress helpers are given no activity.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalStore.setCurrentActivity(activity);
        // Clears the dialog state that earlier tests left in the helpers' static fields.
        IOSDialogUtil.dismissAll();
        ProgressUtil.reset();
    }

    private static TextView findText(View view, String text) {
        // Depth-first search, in child order, for a text view whose text equals `text` exactly.
        // Returns the first match, or null if none. `contentEquals` also compares spanned text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetChoicesReachTheirListenersAndCancelBringsBackTheSheetBelow() {
        // Element 0 records the first sheet's choice and element 1 records the second sheet's.
        // Each stays -1 until its listener runs.
        final int[] chosen = {-1, -1};
        IOSDialogUtil.show(activity, Arrays.asList("A", "B", "C"), which -> chosen[0] = which);
        Dialog first = ShadowDialog.getLatestDialog();
        findText(first.getWindow().getDecorView(), "C").performClick();
        // `"C"` is the third entry of the list, so the listener receives index 2.
        assertEquals(2, chosen[0]);

        // a second sheet covers the first; its choice goes to its own list listener
        IOSDialogUtil.showListDialog(activity, Arrays.asList("x", "y"), index -> chosen[1] = index);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        // Opening the second sheet hides the first without closing it, which is why Cancel can
        // show the first again.
        assertFalse(first.isShowing());
        findText(second.getWindow().getDecorView(), "y").performClick();
        assertEquals(1, chosen[1]);

        // its Cancel closes only it and shows the first again
        findText(second.getWindow().getDecorView(), activity.getString(com.huawei.idcservice.R.string.cancel)).performClick();
        idle();
        assertFalse(second.isShowing());
        assertTrue(first.isShowing());
        IOSDialogUtil.dismissAll();
        assertFalse(first.isShowing());
        assertFalse(IOSDialogUtil.isAnyShowing());
    }

    @Test
    public void swipedRowMenuDeletesItsRow() {
        final List<String> rows = new ArrayList<>(Arrays.asList("r0", "r1", "r2"));
        // The adapter is backed by `rows`, so removing an entry and notifying the adapter is all
        // the delete needs.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(MenuCreatorTool.getSwipeMenuCreator(activity));
        list.setOnMenuItemClickListener((position, menu, index) -> {
            rows.remove(position);
            adapter.notifyDataSetChanged();
            return false;
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        // Idling ran the layout, which creates one child for each of the three rows.
        assertEquals(3, list.getChildCount());

        // swipe row 1 left: its menu opens
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // Touch point: the vertical middle of row 1, and 10 px from the right edge of the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // A press, then ten moves each 60 px further left and 10 ms apart, then a release at 600
        // px left after 200 ms. This gives the list a full left swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 600, y, 0));
        View delete = findText(row, activity.getString(com.huawei.idcservice.R.string.fm800_delete));
        assertTrue(row.getScrollX() > 0);
        // The row's content has scrolled by exactly the width of the delete button, meaning its
        // menu is fully open.
        assertEquals(delete.getWidth(), row.getScrollX());

        delete.performClick();
        idle();
        assertEquals(Arrays.asList("r0", "r2"), rows);
        assertEquals(2, list.getChildCount());
        assertEquals(null, findText(list, "r1"));
        // The row now at index 1 holds `"r2"` and is not scrolled, so the open menu did not carry
        // over to it.
        assertEquals(0, list.getChildAt(1).getScrollX());
    }

    @Test
    public void linearListShowsTheAdapterRows() {
        LinearLayoutForListView layout = new LinearLayoutForListView(activity);
        activity.setContentView(layout);
        final View[] clicked = {null};
        layout.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")),
            v -> clicked[0] = v);
        assertEquals(3, layout.getChildCount());
        assertEquals("b", ((TextView) layout.getChildAt(1)).getText().toString());
        layout.getChildAt(2).performClick();
        assertSame(layout.getChildAt(2), clicked[0]);

        // a new adapter replaces the rows
        layout.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("d", "e")));
        // The one-argument `setAdapter` drops the old rows and builds one child for each new item.
        assertEquals(2, layout.getChildCount());
        assertEquals("d", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void progressShowsOnceDismissesAndBackCancelsIt() {
        final int[] cancelled = {0};
        // Shown as cancelable, with a listener that counts cancels.
        MyDefineProgressUtil.showProgress("Reading", true, () -> cancelled[0]++);
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LoadingDialog && shown.isShowing());
        assertTrue(findText(shown.getWindow().getDecorView(), "Reading") != null);
        // while one is up, another call shows no second dialog
        MyDefineProgressUtil.showProgress("Again", true, null);
        idle();
        // The second call showed no new dialog, because the latest dialog is still the first one.
        assertSame(shown, ShadowDialog.getLatestDialog());
        MyDefineProgressUtil.dismissProgress();
        idle();
        assertFalse(shown.isShowing());
        assertFalse(ProgressUtil.isShowing());

        // Back closes it, tells the caller's listener, and the next call shows a new dialog
        MyDefineProgressUtil.showProgress("Reading", true, () -> cancelled[0]++);
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // The dialog handles Back when the key is released after being pressed, so both events are
        // sent.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(second.isShowing());
        // The cancel listener ran once, after Back and not on the earlier `dismissProgress`.
        assertEquals(1, cancelled[0]);
        MyDefineProgressUtil.showProgress("Next", true, null);
        idle();
        // After a cancel the helper creates a new dialog instead of reusing the cancelled one.
        assertTrue(ShadowDialog.getLatestDialog() != second && ShadowDialog.getLatestDialog().isShowing());
        MyDefineProgressUtil.dismissProgress();
        idle();

        // a loading dialog that may not be dismissed (forced upgrade) stays up on Back
        LoadingDialog fixed = new LoadingDialog(activity, false);
        fixed.show();
        fixed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fixed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(fixed.isShowing());
    }

    /** A loading shown as not cancelable (work that must not be left) stays up on Back. */
    @Test
    public void loadingShownNotCancelableStaysOnBack() {
        // The `false` argument shows the loading dialog as not cancelable. No cancel listener is
        // given.
        ProgressUtil.showLoading("Upgrading", false, null);
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shown.isShowing());
        assertTrue(ProgressUtil.isShowing());
        // Dismissed at the end so that the helper's static state does not carry into the next
        // test.
        ProgressUtil.dismissLoading();
        idle();
    }
}
