package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.coin.CoinState;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AwSDK.mActivity = activity;
        // ExitGameDialog ignores calls within 500 ms of the last accepted one (shared static time)
        ClickUtils.lastClickTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // confirm ends in System.exit(0), so only cancel is clicked; confirm's wiring is checked
    @Test
    public void exitGameDialogShowsItsLayoutAndCancelReachesTheListener() {
        List<String> calls = new ArrayList<>();
        ExitGameDialog exit = new ExitGameDialog();
        exit.show(activity, new ExitListener() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        assertTrue(exit.dialog.isShowing());
        assertTrue(CoinState.getAllDialogs().contains(exit.dialog));
        // no logo configured: hidden
        assertEquals(View.GONE, exit.dialog.findViewById(ResourceUtil.getId(activity, "iv_logo")).getVisibility());
        assertTrue(exit.dialog.findViewById(ResourceUtil.getId(activity, "tv_confirm")).hasOnClickListeners());

        exit.dialog.findViewById(ResourceUtil.getId(activity, "tv_cancel")).performClick();

        assertEquals(Collections.singletonList("cancel"), calls);
        assertFalse(exit.dialog.isShowing());
        assertFalse(CoinState.getAllDialogs().contains(exit.dialog));
    }

    @Test
    public void forgetPwdClosesTheOpenAlterPasswordDialogByItsTag() {
        AlterPasswordDialog alter = new AlterPasswordDialog();
        alter.show();
        ExitDialog other = new ExitDialog();
        other.show();
        assertTrue(alter.dialog.isShowing());

        new ForgetPwdDialog().dismissDialog(true);

        assertFalse(alter.dialog.isShowing());
        assertFalse(CoinState.getAllDialogs().contains(alter.dialog));
        assertTrue(other.dialog.isShowing());
        other.dismiss();
    }
}
