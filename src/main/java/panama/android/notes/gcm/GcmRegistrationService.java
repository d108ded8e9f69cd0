package panama.android.notes.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import panama.android.notes.App;
import panama.android.notes.R;
import panama.android.notes.support.PrefsSupport;
import panama.android.notes.support.WebServiceSupport;

/**
 * Implements registration using Google Cloud Messaging on the client side.
 *
 * Fetches the GCM token and registers it together with the sync account hash
 * at the web service, unless that was already done for the current account.
 */
public class GcmRegistrationService extends IntentService {
    private static final String TAG = GcmRegistrationService.class.getSimpleName();

    private static final String REGISTRATION_PREFS_FILE_NAME = "RegistrationPrefs";
    private static final String PREFS_TOKEN_SENT_TO_SERVER = "tokenSentToServer";
    private static final String PREFS_ACCOUNTHASH_SENT_TO_SERVER = "accountHashSentToServer";

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences registrationPrefs = getRegistrationPrefs();

        try {
            // getToken blocks on network I/O, which is fine here because onHandleIntent runs on a
            // worker thread.
            String token = getGcmToken(this);
            Log.i(TAG, "GCM Registration Token received");

            String currentAccountHash = PrefsSupport.getSyncAccountHash();
            // This is null if no send has succeeded yet.
            String sentAccountHash = registrationPrefs.getString(PREFS_ACCOUNTHASH_SENT_TO_SERVER, null);

            // Only send the registration token if it has not been sent yet,
            // or if the account has changed since the last successful send.
            if (!registrationPrefs.getBoolean(PREFS_TOKEN_SENT_TO_SERVER, false)
                    || !TextUtils.equals(currentAccountHash, sentAccountHash)) {
                sendRegistrationToServer(token, currentAccountHash);

                // The flags are written only after the post returns without throwing; apply()
                // persists them asynchronously.
                registrationPrefs.edit()
                    .putBoolean(PREFS_TOKEN_SENT_TO_SERVER, true)
                    .putString(PREFS_ACCOUNTHASH_SENT_TO_SERVER, currentAccountHash)
                    .apply();
            }
        } catch (Exception e) {
            // Any failure clears the flag so the next run sends again. The stored account hash is
            // left as it was.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark that we have not sent our token to the server.
            registrationPrefs.edit()
                .putBoolean(PREFS_TOKEN_SENT_TO_SERVER, false)
                .apply();
        }
    }

    // Get Google Cloud Messaging token
    public static String getGcmToken(Context context) throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        // Uses the sender id from resources and the "GCM" scope.
        return instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                "GCM", null);
    }

    /**
     * This is a separate preferences file, kept apart from the app settings.
     */
    private SharedPreferences getRegistrationPrefs() {
        return App.Companion.getAppContext().getSharedPreferences(REGISTRATION_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private void sendRegistrationToServer(String token, String accountHash) throws IOException {
        // The token and hash are appended unencoded to a path relative to the web service.
        String url = "/services/register?token=" + token + "&account=" + accountHash;
        WebServiceSupport.post(url);
    }
}
