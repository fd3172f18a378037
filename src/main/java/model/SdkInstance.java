/*
 * Holds a non-null instance id and its own Logger, which is separate from Logger.defaultLogger.
 */
package model;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * One instance of the SDK. Its id names the instance's database and preferences, so two instances
 * never share them.
 */
public final class SdkInstance {

    public final String instanceId;

    public final Logger logger = new Logger();

    public SdkInstance(String instanceId) {
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        this.instanceId = instanceId;
    }
}
