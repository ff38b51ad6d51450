/*
 * Base for facilities that need an asynchronous setup step before use. ensurePrepared skips
 * preparation when isPrepared reports true and hands the cached result straight to the success
 * callback. Otherwise it calls the subclass's doPreparation and turns any
 * PreparedFacilityException into a failure callback. Subclasses report results through the
 * protected handlers and read settings from application metadata keys prefixed by their properties
 * basename.
 */
package com.zenlevel.lib;

import android.app.Activity;
import android.content.Context;

import com.zenlevel.lib.app.AppException;
import com.zenlevel.lib.app.AppUtils;
import com.zenlevel.lib.debug.RLog;

/**
 * Represents a facility which requires preparation before it may be used.
 */
public abstract class PreparedFacility<S> {

    /**
     * The last result passed to handlePreparationSuccess, replayed when the facility is already
     * prepared.
     */
    private S callbackArgument;

    /**
     * Ensures the facility is prepared for use. The given callbacks will be invoked on completion.
     */
    public final void ensurePrepared(Activity activity, Callback<S> successCallback, Callback<String> failureCallback) {
        if (!isPrepared()) {
            prepare(activity, successCallback, failureCallback);
        } else {
            RLog.e("Facility is already prepared");
            // This path calls successCallback without a null check, unlike
            // handlePreparationSuccess, so callers must supply one.
            successCallback.handle(callbackArgument);
        }
    }

    private void prepare(Activity activity, Callback<S> successCallback, Callback<String> failureCallback) {
        RLog.e("Preparing facility");
        try {
            doPreparation(activity, successCallback, failureCallback);
        } catch (PreparedFacilityException e) {
            handlePreparationFailure(failureCallback, e.getMessage());
        }
    }

    /**
     * The callback runs before the result is cached, so during the callback callbackArgument still
     * holds the previous value.
     */
    protected void handlePreparationSuccess(Callback<S> successCallback, S result) {
        if (successCallback != null) {
            successCallback.handle(result);
        }

        callbackArgument = result;
    }

    protected void handlePreparationFailure(Callback<String> failureCallback, String result) {
        if (failureCallback != null) {
            failureCallback.handle(result);
        }
    }

    protected String getProperty(Context context, String name) throws PreparedFacilityException {
        return getProperty(context, name, false);
    }

    /**
     * Looks up the metadata key "<basename>.<name>"; with basename "obb" and name "key" that is
     * "obb.key". A missing value throws unless allowNull is true, in which case null is returned.
     */
    protected String getProperty(Context context, String name, boolean allowNull) throws PreparedFacilityException {
        try {
            String qualifiedName = getPropertiesBasename() + "." + name;
            String value = AppUtils.getApplicationMetaDataString(context, qualifiedName, null);
            if (value == null && !allowNull) {
                throw new PreparedFacilityException("Property '" + name + "' is not specified");
            }

            return value;
        } catch (AppException e) {
            throw new PreparedFacilityException(e.getMessage());
        }
    }

    protected abstract boolean isPrepared();
    protected abstract void doPreparation(Activity activity, Callback<S> successCallback, Callback<String> failureCallback) throws PreparedFacilityException;
    protected abstract String getPropertiesBasename();
}
