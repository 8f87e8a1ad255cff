/*
 * Acts as the QuickSDK host in the example: onCreate registers logging proxy notifiers, forwards
 * onCreate to ActivityAdapter and starts SdkAdapter.init. The notices drive the flow:
 * InitNotifier.onSuccess starts UserAdapter.login, and ExitNotifier.onSuccess finishes the
 * activity, which ExampleRun's subclass turns into the end of the run. pay and exit are public so
 * script lines can call them by name.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.aizhuanyou.ActivityAdapter;
import com.quicksdk.apiadapter.aizhuanyou.PayAdapter;
import com.quicksdk.apiadapter.aizhuanyou.SdkAdapter;
import com.quicksdk.apiadapter.aizhuanyou.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The QuickSDK host's part (its stand-in is stubs/com/quicksdk): it drives the channel plug-in's adapters. */
public class HostActivity extends Activity {
    /**
     * ExampleRun prints log lines with this tag and with "game" only.
     */
    static final String TAG = "host";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickSDK.getInstance().setInitNotifier(notifier(InitNotifier.class)).setLoginNotifier(notifier(LoginNotifier.class))
                .setLogoutNotifier(notifier(LogoutNotifier.class)).setPayNotifier(notifier(PayNotifier.class))
                .setExitNotifier(notifier(ExitNotifier.class));
        // ActivityAdapter receives onCreate before SdkAdapter.init is called.
        ActivityAdapter.getInstance().onCreate(this); // the host forwards the other lifecycle calls likewise
        SdkAdapter.getInstance().init(this);
    }

    /** Logs each notice; after init the host logs in, after exit it ends. */
    private <T> T notifier(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // Object methods such as toString and equals are invoked on this activity, not
            // recorded.
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            String call = type.getSimpleName() + "." + m.getName();
            // A UserInfo first argument is logged only by its UID, as "LoginNotifier.onSuccess
            // uid=..."; any other arguments go through Arrays.toString.
            Object user = args != null && args[0] instanceof UserInfo ? "uid=" + ((UserInfo) args[0]).getUID() : null;
            Log.i(TAG, call + (args == null ? "" : " " + (user != null ? user : Arrays.toString(args))));
            // Login starts only after a successful init notice.
            if (call.equals("InitNotifier.onSuccess")) UserAdapter.getInstance().login(this);
            if (call.equals("ExitNotifier.onSuccess")) finish();
            return null;
        }));
    }

    public void pay(String amount) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("host-" + System.currentTimeMillis());
        order.setGoodsID("gem60");
        order.setGoodsName("60 gems");
        order.setCount(60);
        // The script's string is parsed as a double, so "6" becomes 6.0; a non-number throws
        // NumberFormatException.
        order.setAmount(Double.parseDouble(amount));
        order.setExtrasParams("ext");
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");
        role.setGameRoleName("hero");
        // The role carries only an id and a name; the other role fields are not set.
        PayAdapter.getInstance().pay(this, order, role);
    }

    public void exit() {
        SdkAdapter.getInstance().exit(this);
    }
}
