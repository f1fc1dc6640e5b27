/*
 * Launches the lock-screen activity for a locked app. Subclasses supply the base Intent through
 * getAuthActivityIntent. getLockScreenIntent then adds launch flags and puts the locked app's
 * package under the intent_extra_key_locked_app key, which LockedAppResourcesUtils reads back to
 * pick a name and icon. initializeToUnlockIntrudersActivity builds the same intent, adds one more
 * boolean extra, and starts it from the given activity instead of the stored context.
 */
package com.taldelia.waagent.waLockFeature;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.R;

public abstract class LockScreenInitializerParent {

    Context context;

    public LockScreenInitializerParent(Context context) {
        this.context = context;
    }


    /**
     * Starting from the stored Context, which may not be an activity, depends on the
     * FLAG_ACTIVITY_NEW_TASK added in getLockScreenIntent.
     */
    public void initialize(String lockedAppPackage) {
        Intent lockScreenIntent = getLockScreenIntent(lockedAppPackage);
        context.startActivity(lockScreenIntent);
    }

    private Intent getLockScreenIntent(String lockedAppPackage) {
        Intent intent = getAuthActivityIntent();


        // Add flags for the system to ignore the previous instance of the activity
        // and start it as a fresh one
        final int FLAGS[] = {
                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                Intent.FLAG_ACTIVITY_NO_HISTORY,
                Intent.FLAG_ACTIVITY_NO_ANIMATION,
                Intent.FLAG_ACTIVITY_CLEAR_TASK,
        };

        // addFlags ORs each value in, so the order of the array does not matter.
        for (int flag : FLAGS) intent.addFlags(flag);

        intent.putExtra(
                context.getString(R.string.intent_extra_key_locked_app),
                lockedAppPackage
        );
        return intent;
    }

    /**
     * Called for every launch, and the returned intent is modified afterwards, so each call should
     * return a new Intent.
     */
    public abstract Intent getAuthActivityIntent();


    public void initializeToUnlockIntrudersActivity(AppCompatActivity activity, String fromLockedApp) {
        Intent lockScreenIntent = getLockScreenIntent(fromLockedApp);

        lockScreenIntent.putExtra(
                context.getApplicationContext().getString(R.string.intent_extra_launched_due_open_intruder_activity),
                true
        );
        activity.startActivity(lockScreenIntent);
    }
}
