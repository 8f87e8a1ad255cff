/*
 * Robolectric test checking that ForgetPwdDialog.dismissDialog(true) closes an open
 * AlterPasswordDialog and removes it from CoinState's dialog list, while another open dialog keeps
 * showing. setUp builds a real Activity, gives it to AwSDK, clears the shared click timestamp and
 * advances the main looper.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.coin.CoinState;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ClickUtils;

import java.time.Duration;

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
        // Advancing the main looper by a second runs anything posted during setup and moves
        // virtual time forward before the test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void forgetPwdClosesTheOpenAlterPasswordDialogByItsTag() {
        AlterPasswordDialog alter = new AlterPasswordDialog();
        alter.show();
        // A second, unrelated dialog shows that the dismissal picks the password dialog by its tag
        // instead of closing every dialog.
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
