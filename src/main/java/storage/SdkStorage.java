/*
 * Process-wide singleton that opens the private SharedPreferences file named after an instance and
 * wraps it in a new PreferenceStore.
 */
package storage;

import android.content.Context;

import model.SdkInstance;

import kotlin.jvm.internal.Intrinsics;

import preferences.PreferenceStore;

public final class SdkStorage {

    public static final SdkStorage instance = new SdkStorage();

    private SdkStorage() {
    }

    /**
     * The instance's own preferences.
     */
    public final PreferenceStore getPreferences(Context context, SdkInstance sdkInstance) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sdkInstance, "sdkInstance");
        // Android returns the same SharedPreferences object for the same name, so stores from
        // separate calls see each other's writes; for example, id "old" uses
        // "sdk_preferences_old".
        return new PreferenceStore(context.getSharedPreferences(
                "sdk_preferences_" + sdkInstance.instanceId, Context.MODE_PRIVATE));
    }
}
