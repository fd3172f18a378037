/*
 * Static helper that derives the database file name; id "example" gives "sdk_database_example", so
 * different ids give different files.
 */
package storage;

import model.SdkInstance;

import kotlin.jvm.internal.Intrinsics;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The file name of the instance's own database.
     */
    public static String databaseName(SdkInstance sdkInstance) {
        Intrinsics.checkNotNullParameter(sdkInstance, "sdkInstance");
        return "sdk_database_" + sdkInstance.instanceId;
    }
}
