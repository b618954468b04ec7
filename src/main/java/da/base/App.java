/*
 * Tracks which activity is resumed by registering itself for activity lifecycle callbacks in
 * onCreate: resume sets the field and pause clears it. getCurrentActivity therefore returns null
 * while no activity is in front, so callers must check before handing anything on.
 */
package da.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity in front, so that pushes and tokens can be handed to it.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below fire and currentActivity stays
        // null.
        registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the activity in front clears itself.
        if (currentActivity == activity)
            currentActivity = null;
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
