/*
 * A minimal game Activity that logs every AwSDK callback under the tag "game" and forwards each
 * lifecycle callback to the SDK. onCreate registers the login and pay listeners, then inits with a
 * privacy listener that starts login on agreement and finishes the activity on rejection. pay,
 * logout and exit are public and take either nothing or one String, so ExampleRun script lines can
 * call them by name.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;

/** A game's Activity: the caller's part of AwSDK and no more. It logs what it receives. */
public class GameActivity extends Activity {
    static final String TAG = "game";
    /**
     * One AwSDK instance, taken when the activity is constructed and used by every forwarding
     * call.
     */
    private final AwSDK sdk = AwSDK.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk.initApplication(getApplication()); // usually in the game's Application.onCreate
        sdk.setLoginListener(new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                // Only the account is logged, as "LoginListener.onLoginSuccess account=...", which
                // ExampleRun prints as a "game:" line.
                Log.i(TAG, "LoginListener.onLoginSuccess account=" + user.account);
            }

            public void onLogout(int code) {
                Log.i(TAG, "LoginListener.onLogout " + code);
            }
        });
        sdk.setPayListener(new PayListener() {
            public void onSuccess(String cpOrderId, String sdkOrderId, String payType) {
                Log.i(TAG, "PayListener.onSuccess " + cpOrderId + " " + sdkOrderId + " " + payType);
            }

            public void onFail(String cpOrderId, String sdkOrderId, String payType, String msg) {
                Log.i(TAG, "PayListener.onFail " + cpOrderId + " " + payType + " " + msg);
            }

            public void onCancel(String cpOrderId) {
                Log.i(TAG, "PayListener.onCancel " + cpOrderId);
            }
        });
        sdk.init(this, new AwPrivacyListener() {
            public void onAgree() {
                Log.i(TAG, "AwPrivacyListener.onAgree");
                // Login starts only once the player agrees; nothing else in this class starts it.
                sdk.startLogin();
            }

            public void onReject() {
                Log.i(TAG, "AwPrivacyListener.onReject");
                // In ExampleRun's Game subclass this finish throws ProcessEnds and ends the run.
                finish();
            }
        });
        // sdk.onCreate comes after init and the listener setup within the same onCreate.
        sdk.onCreate(this);
    }

    /** The player buys gems; amount in yuan with 2 decimals. */
    public void pay(String amount) {
        PayData order = new PayData();
        // The time-based order number gives each pay call a distinct id.
        order.orderNum = "game-" + System.currentTimeMillis();
        order.goodsId = "gem60";
        order.goodsName = "60 gems";
        order.goodsNum = 60;
        // The string is passed unchanged as both amount and original_amount, for example "6.00".
        order.amount = order.original_amount = amount;
        order.amount_unit = "CNY";
        sdk.pay(order);
    }

    public void logout() {
        sdk.logout();
    }

    public void exit() {
        sdk.exit(this, new ExitListener() {
            public void onSuccess() {
                Log.i(TAG, "ExitListener.onSuccess");
                // Finishing only after ExitListener.onSuccess keeps the game running when the
                // player cancels.
                finish();
            }

            public void onCancel() {
                Log.i(TAG, "ExitListener.onCancel");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then the AwSDK method of the same name
        // with this activity.
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes, new intents and activity results are forwarded with their arguments as
        // received.
        sdk.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }
}
