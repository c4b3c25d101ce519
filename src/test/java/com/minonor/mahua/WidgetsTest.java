/*
 * Checks three shared widgets on a non-root WebFragmentActivity: RxBus subscriptions tied to an
 * activity or fragment, WaitingDialog's two layouts, and BasePopupWindow's buttons. The RxBus test
 * subscribes both the activity and its MarketFragment to one event and sends from a background
 * thread. It expects both callbacks on the main looper, none for another event, and none after the
 * activity is destroyed.
 */
package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonor.mahua.rxbus.Events;
import com.minonor.mahua.rxbus.RxBus;
import com.minonor.mahua.widget.BasePopupWindow;
import com.minonor.mahua.widget.WaitingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Kept so the RxBus test can destroy the activity.
     */
    private ActivityController<WebFragmentActivity> controller;
    private WebFragmentActivity activity;

    @Before
    public void setUp() {
        controller = Page.open(false);
        activity = controller.get();
    }

    @Test
    public void rxBusDeliversTheChosenCodeOnTheMainThreadUntilDestroy() throws InterruptedException {
        final List<String> got = new ArrayList<>();
        RxBus.with(activity).setEvent(Events.SCAN_FEEDBACK_RESULT).onNext(event -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            got.add("activity:" + event.getContent());
        }).create();
        RxBus.with((MarketFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                .setEvent(Events.SCAN_FEEDBACK_RESULT).onNext(event -> got.add("fragment:" + event.getContent())).create();
        shadowOf(Looper.getMainLooper()).idle(); // they subscribe on the main thread

        // Sent from another thread so the main-looper check inside the callback is meaningful.
        Thread sender = new Thread(() -> RxBus.getInstance().send(Events.SCAN_FEEDBACK_RESULT, "6901234567892"));
        sender.start();
        sender.join();
        // A different event type must reach neither subscriber.
        RxBus.getInstance().send(Events.MQTT_MESSAGE, "other code");
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's callback is expected before the fragment's.
        assertEquals(List.of("activity:6901234567892", "fragment:6901234567892"), got);

        // After destroy both subscriptions must be gone, so the late send adds nothing.
        controller.pause().stop().destroy();
        RxBus.getInstance().send(Events.SCAN_FEEDBACK_RESULT, "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }

    @Test
    public void waitingDialogShowsItsMessageOrJustTheIndicator() {
        WaitingDialog dialog = new WaitingDialog(activity);
        dialog.setMessage("加载中");
        dialog.show();
        assertTrue(dialog.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView message = shown.findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("加载中", message.getText().toString());
        // With a message, the background is 155 dp wide, converted to pixels by
        // SystemUtils.dip2px.
        assertEquals(SystemUtils.dip2px(activity, 155), shown.findViewById(R.id.ll_bg).getLayoutParams().width);

        // A null message hides the text and lets the background wrap its content.
        dialog.setMessage(null);
        dialog.show();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, shown.findViewById(R.id.ll_bg).getLayoutParams().width);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    /** A caller's popup: picks the second city. */
    static class CityPopup extends BasePopupWindow {
        CityPopup(Context context) {
            // Passes the popup_base layout, the initial value and the two choices.
            super(context, R.layout.popup_base, "上海", new String[]{"上海", "北京"});
        }

        @Override
        protected void initCustomViews() {
            // Sets result to the second choice, which confirm hands to the listener.
            result = dataSource[1];
        }
    }

    @Test
    public void popupConfirmHandsOnTheResultAndCancelOrBackdropOnlyDismiss() {
        final List<String> results = new ArrayList<>();
        View anchor = activity.findViewById(R.id.fragment);
        // Each button gets a fresh popup: cancel and the backdrop only dismiss, while confirm
        // calls the listener once with the result.
        for (int id : new int[]{R.id.tv_cancel, R.id.v_background, R.id.tv_confirm}) {
            CityPopup popup = new CityPopup(activity);
            popup.setListener(results::add);
            popup.show(anchor);
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(id).performClick();
            assertFalse(popup.isShowing());
        }
        assertEquals(List.of("北京"), results);
    }
}
