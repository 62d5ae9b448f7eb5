// Stands in for the sign-in service (the account provider a game signs its players in with), which
// is not rebuilt here. It issues the tokens that the API server stand-in (stub.api.ApiServer) checks.
package stub.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInService {

    /**
     * The account the next sign-in answers for; null makes sign-in fail. Set by examples and tests.
     */
    public static volatile String account;

    private static final Map<String, String> accountsByToken = new ConcurrentHashMap<>();

    public interface Callback {

        /**
         * A fresh token for the signed-in account, or null when sign-in failed.
         */
        void onResult(String token);
    }

    /**
     * Signs the player of the activity in; the callback runs on the main thread.
     */
    public static void signIn(Activity activity, final Callback callback) {
        final String name = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = null;
                if (name != null) {
                    token = UUID.randomUUID().toString();
                    accountsByToken.put(token, name);
                }
                callback.onResult(token);
            }
        });
    }

    /**
     * The account a token was issued for, or null for a token this service never issued.
     */
    public static String accountOf(String token) {
        return token == null ? null : accountsByToken.get(token);
    }
}
