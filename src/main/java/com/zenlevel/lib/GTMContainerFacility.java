/*
 * A single shared instance loads a Google Tag Manager container and reports the outcome to the
 * callbacks passed to doPreparation. Preparation reads the container id and an optional
 * raw-resource config name from properties, then asks TagManager for a container, preferring one
 * that is not the default. After a successful load it waits for a container-available event, with
 * a five-second timeout as a fallback. Both routes end in handlePreparation, which reports success
 * with the version only when a non-default container is held. The holder, data layer, version and
 * pending timeout are shared state that getContainer, getDataLayer and refresh read.
 */
package com.zenlevel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.zenlevel.lib.debug.RLog;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

/**
 * Facility that provides Google Tag Manager container functionality.
 */
public class GTMContainerFacility extends PreparedFacility<String> {

    /**
     * Milliseconds to wait after a successful load before judging preparation by whatever
     * container is held at that point.
     */
    private static final long CONTAINER_AVAILABILITY_TIMEOUT = 5000L;

    // Names of the facility's properties
    private static final String CONTAINER_CONFIG_PROPERTY_NAME = "config";
    private static final String CONTAINER_ID_PROPERTY_NAME = "id";

    private static GTMContainerFacility instance = null;

    static {
        // Created eagerly, and the constructor is private, so getInstance always returns this one
        // object.
        instance = new GTMContainerFacility();
    }

    private ContainerHolder containerHolder;
    private DataLayer dataLayer;
    private String version;
    /**
     * Marks the current timeout; handlePreparation clears it, so an older posted runnable finds
     * itself stale and does nothing.
     */
    private Runnable preparationTimeoutRunnable;

    private GTMContainerFacility() {
        containerHolder = null;
        dataLayer = null;
        version = null;
        preparationTimeoutRunnable = null;
    }

    public static GTMContainerFacility getInstance() {
        return instance;
    }

    @Override
    protected void doPreparation(Activity activity, final Callback<String> successCallback, final Callback<String> failureCallback) throws PreparedFacilityException {
        String containerId = getContainerId(activity);
        String containerConfig = getContainerConfig(activity);

        // Get the raw resource id for the container config
        int containerConfigId = -1;
        // The config property is optional, so containerConfigId stays -1 when it is absent; when
        // no raw resource has that name, getIdentifier returns 0.
        if (containerConfig != null) {
            String packageName = activity.getPackageName();
            Resources resources = activity.getResources();
            containerConfigId = resources.getIdentifier(containerConfig, "raw", packageName);
        }

        TagManager tagManager = TagManager.getInstance(activity);
        // Set before loading starts, so getDataLayer returns a value even if the container later
        // fails to load.
        dataLayer = tagManager.getDataLayer();
        RLog.e("Pushing test key+value");
        dataLayer.push("testDataKey","testDataValue");
        // The result callback is given a two-second limit for delivery.
        PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(containerId, containerConfigId);
        RLog.e("Setting result callback");
        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                processResult(containerHolder, successCallback, failureCallback);
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Processes a result from the pending result.
     *
     * @param successCallback Callback to execute upon successful preparation
     * @param failureCallback Callback to execute upon failed preparation
     */
    private void processResult(ContainerHolder containerHolder, final Callback<String> successCallback, final Callback<String> failureCallback) {
        // Stored before the status check, so getContainer and refresh act on the returned holder
        // even after a failed load.
        this.containerHolder = containerHolder;
        RLog.e("Processing result...");
        if (!containerHolder.getStatus().isSuccess()) {
            handlePreparationFailure(failureCallback, "Unable to load container");
        } else {
            RLog.e("Posting runnable");
            preparationTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Identity check: once handlePreparation has cleared the field, this runnable
                    // is no longer current and skips reporting.
                    if (this == preparationTimeoutRunnable) {
                        handlePreparation(successCallback, failureCallback);
                    }
                }
            };
            // A Handler made with no arguments uses the current thread's looper, so the timeout
            // runs on the thread that delivered the result.
            new Handler().postDelayed(preparationTimeoutRunnable, CONTAINER_AVAILABILITY_TIMEOUT);
            RLog.e("Setting ContainerAvailableListener");
            containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                @Override
                public void onContainerAvailable(ContainerHolder containerHolder, String version) {
                    processContainerAvailable(version, successCallback, failureCallback);
                }
            });
        }
    }

    /**
     * Processes container availability.
     *
     * @param version             The new version
     * @param successCallback     Callback to execute upon successful preparation
     * @param failureCallback     Callback to execute upon failed preparation
     */
    private void processContainerAvailable(String version, final Callback<String> successCallback, final Callback<String> failureCallback) {
        RLog.e("Container is now available. Version: " + version);
        this.version = version;
        handlePreparation(successCallback, failureCallback);
    }

    /**
     * Handles preparation of the facility.
     *
     * @param successCallback     Callback to execute upon successful preparation
     * @param failureCallback     Callback to execute upon failed preparation
     */
    private void handlePreparation(final Callback<String> successCallback, final Callback<String> failureCallback) {
        RLog.e("Handling preparation. Prepared: " + isPrepared());
        // Example: if the timeout fires while only the default container is loaded, isDefault is
        // true, isPrepared is false and failure is reported.
        if (isPrepared()) {
            handlePreparationSuccess(successCallback, version);
        } else {
            handlePreparationFailure(failureCallback, "Unable to download server container");
        }
        // Clearing this makes any timeout runnable still posted a no-op.
        preparationTimeoutRunnable = null;
    }

    public Container getContainer() {
        Container container = null;
        if (containerHolder != null) {
            container = containerHolder.getContainer();
        }
        return container;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * Refreshes the loaded container.
     */
    public void refresh() {
        if (containerHolder != null) {
            // Does nothing until a load result has delivered a holder.
            containerHolder.refresh();
        }
    }

    /**
     * Gets the container id property.
     */
    private String getContainerId(Context context) throws PreparedFacilityException {
        return getProperty(context, CONTAINER_ID_PROPERTY_NAME);
    }

    /**
     * Gets the container config property.
     */
    private String getContainerConfig(Context context) throws PreparedFacilityException {
        return getProperty(context, CONTAINER_CONFIG_PROPERTY_NAME, true);
    }

    @Override
    protected boolean isPrepared() {
        // Prepared means a container exists and it is not the packaged default.
        return (getContainer() != null) && getContainer().isDefault() == false;
    }

    @Override
    protected String getPropertiesBasename() {
        return "gtm";
    }
}
