package callback;

import android.app.Activity;

/**
 * Runs when the user leaves a screen with the back button, before it finishes.
 */
public interface BackCallback {
    /**
     * Runs while the activity is not yet finished, so it can still act on it.
     */
    void onBack(Activity activity);
}
