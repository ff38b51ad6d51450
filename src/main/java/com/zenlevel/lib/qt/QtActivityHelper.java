/*
 * Connects an Android Activity to native code for lifecycle events, picking, capturing and sharing
 * images, in-app billing, a license check, analytics events and remote settings. The constructor
 * stores the activity in the static ACTIVITY field and itself in the static instance field. Each
 * static entry point works through these two fields, so the constructor must run before any static
 * call. Results travel back to the native side through the static native notify and handle methods
 * declared at the end. handleCreate must run before handleDestroy, and initialisePurchasing must
 * run before any price query, purchase or consumption.
 */
package com.zenlevel.lib.qt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.zenlevel.lib.Callback;
import com.zenlevel.lib.FileUtils;
import com.zenlevel.lib.GTMContainerFacility;
import com.zenlevel.lib.ZippedObbFacility;
import com.zenlevel.lib.app.AppException;
import com.zenlevel.lib.app.AppUtils;
import com.zenlevel.lib.app.IntentChooser;
import com.zenlevel.lib.app.IntentChooserListener;
import com.zenlevel.lib.debug.RLog;
import com.zenlevel.lib.iab.IabHelper;
import com.zenlevel.lib.iab.IabResult;
import com.zenlevel.lib.iab.Inventory;
import com.zenlevel.lib.iab.Purchase;
import com.zenlevel.lib.iab.SkuDetails;
import com.zenlevel.lib.obfuscation.Base64InvolutaryObDob;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.vface.lib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class QtActivityHelper
{

    /**
     * Shared by every static method and overwritten by each constructor call, so the most recently
     * constructed helper's activity is used everywhere.
     */
    private static Activity ACTIVITY;

    public static final String MAIN_TRACKER_BASENAME = "analytics_main";
    public static final String SPECIAL_TRACKER_BASENAME = "analytics_special";

    private static final byte[] SALT =
        new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Static methods such as initialisePurchasing, purchaseItem and registerEvent delegate to this
     * object, so it must be set before they are called.
     */
    private static QtActivityHelper instance = null;

    private IabHelper iabHelper;
    private LicenseCheckerCallback licenseCheckerCallback;
    private LicenseChecker licenseChecker;
    /**
     * Maps SKU to Purchase. processOwnedProducts and successful purchases add entries, and a
     * successful consumption removes one. doItemConsumption can only consume SKUs found here.
     */
    private Map<String, Purchase> purchasedItems;

    /**
     * Set by processIntentChosen and used in the "browse:" source id. If no chooser selection was
     * recorded, the id becomes "browse:null".
     */
    private String browseActivityLabel = null;
    /**
     * Captured when the helper is constructed; getTimeSinceStart measures elapsed milliseconds
     * from this value.
     */
    private long initializationBegin = System.currentTimeMillis();
    private Tracker tracker;

    /**
     * Built once by getConnectionDialog, so repeated container failures show the same dialog
     * instead of stacking new ones.
     */
    private static AlertDialog CONNECTION_DIALOG = null;

    /**
     * handleActivityResult uses these request codes to tell camera and gallery results apart.
     * PURCHASE_REQUEST_CODE is passed to iabHelper, which gets the first chance to claim any
     * result.
     */
    private static final int SOURCE_CAMERA_REQUEST_CODE = 1;
    private static final int SOURCE_GALLERY_REQUEST_CODE = 2;
    private static final int PURCHASE_REQUEST_CODE = 3;

    // IABHelper error codes
    public static final int IABHELPER_ERROR_BASE = -1000;
    /**
     * doItemPurchasing compares against only one of these codes, IABHELPER_USER_CANCELLED, to tell
     * a cancellation apart from other failures.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String TAG = "QtApplicationHelper";

    public QtActivityHelper(Activity context)
    {
        // Static state is replaced rather than checked, so constructing a second helper redirects
        // every static call to the new activity.
        ACTIVITY = context;
        this.purchasedItems = new HashMap<String,Purchase>();
        instance = this;
    }

    /**
     * Starts an asynchronous license check, then notifies native code. If the "iab.key" meta-data
     * is missing, AppException skips the check silently and licenseChecker stays unset.
     * notifyOnCreate is reached in both cases.
     */
    public void handleCreate()
    {
        try
        {
            licenseCheckerCallback = new SilentLicenseCheckerCallback();
            String deviceId = Settings.Secure.getString(ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID);
            String obfuscatedKey = AppUtils.getApplicationMetaDataString(ACTIVITY,
                    "iab.key");
            Base64InvolutaryObDob base64_2_ob = new Base64InvolutaryObDob();
            // The same meta-data value, passed through Base64InvolutaryObDob, also serves as the
            // billing key in doPurchasingInitialisation.
            String deobfKey = base64_2_ob.deobfuscate(obfuscatedKey);
            Policy policy = new ServerManagedPolicy(ACTIVITY, new AESObfuscator(SALT, ACTIVITY.getPackageName(), deviceId));
            licenseChecker = new LicenseChecker(ACTIVITY, policy, deobfKey);
            // The outcome arrives later through SilentLicenseCheckerCallback, not through a return
            // value.
            licenseChecker.checkAccess(licenseCheckerCallback);
        }
        catch (AppException e1)
        {
        }
        
        notifyOnCreate();
    }

    /**
     * Reacts to the license result without any UI; a denial or an application error can only close
     * the activity later, through finishLater.
     */
    private class SilentLicenseCheckerCallback implements LicenseCheckerCallback
    {

        public void allow(int reason)
        {
            RLog.e("License OK: " + reason);
        }

        public void dontAllow(int reason)
        {
            RLog.e("License FAIL: " + reason);
            // A RETRY reason, an activity already finishing, or a device that AppUtils.isSpecial
            // reports all leave the app running. Only a definite denial on a regular device
            // schedules the close.
            if (!ACTIVITY.isFinishing() && (reason != Policy.RETRY) && (!AppUtils.isSpecial(ACTIVITY)))
            {
                finishLater();
            }
        }

        public void applicationError(int errorCode)
        {
            // Unlike dontAllow, every error code here schedules the close, regardless of the
            // special flag.
            if (!ACTIVITY.isFinishing())
            {
                finishLater();
            }
        }
    }

    // Closes the activity after a random delay of 20 to 79 seconds
    private void finishLater()
    {
        Random rnd = new Random();
        // nextInt(60) yields 0 to 59. For example, 59 gives 79 seconds, which becomes a 79000 ms
        // delay.
        int delay_seconds = rnd.nextInt(60) + 20;
        // The no-argument Handler uses the Looper of the thread running this callback, and the
        // finish runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                ACTIVITY.finish();
            }
        }, delay_seconds * 1000);
    }

    public void handleStart()
    {
        notifyOnStart();
    }

    /**
     * A missing "facebook.id" meta-data value only logs a message; notifyOnResume is still called.
     */
    public void handleResume()
    {
        RLog.e("RESUMING...");
        try
        {
            String facebookId = AppUtils.getApplicationMetaDataString(ACTIVITY, "facebook.id");
            AppEventsLogger.activateApp(ACTIVITY, facebookId);
        }
        catch (AppException e)
        {
            RLog.e("Unable to log app activation for Facebook");
        }

        notifyOnResume();
    }

    public void handlePause()
    {
        notifyOnPause();
    }

    public void handleStop()
    {
        notifyOnStop();
    }

    /**
     * Setting iabHelper to null makes later handleActivityResult calls skip billing.
     * licenseChecker is set in handleCreate, so handleCreate must have run before this.
     */
    public void handleDestroy()
    {
        if (iabHelper != null)
        {
            iabHelper.dispose();
        }
        iabHelper = null;
        licenseChecker.onDestroy();
        notifyOnDestroy();
    }

    /**
     * Can be called from any thread; the chooser is built on the UI thread through runOnUiThread.
     */
    public static void launchBrowseIntent()
    {
        ACTIVITY.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                instance.showBrowseIntentChooser();
            }
        });
    }

    /**
     * Offers apps for ACTION_GET_CONTENT with type image/jpeg. The chosen app's label is stored
     * and a cancelled chooser notifies native code. The picked image itself arrives later in
     * handleActivityResult under SOURCE_GALLERY_REQUEST_CODE.
     */
    private void showBrowseIntentChooser()
    {

        IntentChooser intentChooser = new IntentChooser(ACTIVITY, "Select image", Intent.ACTION_GET_CONTENT,
            "image/jpeg");
        intentChooser.addListener(new IntentChooserListener()
        {

            @Override
            public void intentChosen(ActivityInfo info, Intent intent)
            {
                processIntentChosen(info, intent);
            }

            @Override
            public void chooserCancelled()
            {
                notifyImageSelectionCancellation();
            }
        });
        intentChooser.startActivityForResult(SOURCE_GALLERY_REQUEST_CODE);
    }

    private void processIntentChosen(ActivityInfo info, Intent intent)
    {
        // Stores the user-visible label of the chosen app for the source id reported on success.
        this.browseActivityLabel = info.applicationInfo.loadLabel(ACTIVITY.getPackageManager()).toString();
    }

    /**
     * The camera writes to the fixed camera.jpg in the external files directory, so each capture
     * replaces the previous one. handleActivityResult then reports that same path.
     */
    public static void launchCameraIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, QtActivityHelper.getCameraUri());
        ACTIVITY.startActivityForResult(intent, SOURCE_CAMERA_REQUEST_CODE);
    }

    /**
     * Empties the external cache directory first, so earlier share files do not pile up. Returns
     * only the path of a new timestamped .jpg name inside it.
     */
    public static String createShareImageFile()
    {
        clearExternalCacheDir();
        File shareFile = FileUtils.createTimestampOutputFile(ACTIVITY.getExternalCacheDir(), "jpg");
        return shareFile.getPath();
    }

    public static void launchShareIntent(String shareFilePath)
    {

        File shareFile = new File(shareFilePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        intent.setType("image/jpeg");

        ACTIVITY.startActivity(Intent.createChooser(intent, "Share with..."));
    }

    /**
     * Returns a timestamped .jpg path under a subfolder of the public Pictures directory named
     * after the app. addImageToGallery can then scan that path so media apps list it.
     */
    public static String createEmptyImageFile()
    {
        RLog.e("Saving image");
        File file = FileUtils.createTimestampOutputFile(
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppUtils.getApplicationName(ACTIVITY)), "jpg");
        RLog.e("File path: " + file.getPath());
        return file.getPath();
    }

    public static void addImageToGallery(String imagePath)
    {
        MediaScannerConnection.scanFile(ACTIVITY, new String[] { imagePath }, new String[] { "image/jpeg" }, null);
    }

    /**
     * Deletes the direct children of the cache directory and ignores each delete result.
     */
    private static void clearExternalCacheDir()
    {
        File externalCacheDir = ACTIVITY.getExternalCacheDir();
        File[] files = externalCacheDir.listFiles();
        for (File f : files)
        {
            RLog.e("Deleting file: " + f.toString());
            f.delete();
        }
    }

    private static Uri getCameraUri()
    {
        return Uri.fromFile(getCameraFile());
    }

    private static File getCameraFile()
    {
        return new File(ACTIVITY.getExternalFilesDir(null), "camera.jpg");
    }

    /**
     * The billing helper is asked first; if it claims the result, nothing else runs. Otherwise a
     * cancel for any request code counts as an image-selection cancellation. For example, a camera
     * RESULT_OK reports ("camera", "camera", path of camera.jpg). Result codes other than OK and
     * CANCELED are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        RLog.e("Handling activity result");
        boolean handled = false;
        if (iabHelper != null)
        {
            handled = iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (!handled)
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                notifyImageSelectionCancellation();
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == SOURCE_CAMERA_REQUEST_CODE)
                {
                    notifyImageSelectionSuccess("camera", "camera", getCameraFile().getPath());
                }
                else if (requestCode == SOURCE_GALLERY_REQUEST_CODE)
                {

                    // A gallery result may come back without a URI; that case is reported as a
                    // failure instead of being read.
                    Uri selectedImage = data.getData();
                    if (selectedImage == null)
                    {
                        notifyImageSelectionFailure("Unable to find image");
                    }
                    else
                    {
                        try
                        {
                            // For a content URI picked in an app labelled "Photos", the source id
                            // is "browse:Photos", the data is the URI string and the path points
                            // to the copied "browse" file.
                            File file = saveUriContent(selectedImage);
                            notifyImageSelectionSuccess("browse:" + browseActivityLabel, selectedImage.toString(),
                                file.getPath());
                        }
                        catch (final IOException ex)
                        {
                            notifyImageSelectionFailure("Unable to read image");
                        }
                        catch (final NullPointerException ex)
                        {
                            notifyImageSelectionFailure("Exception while reading image");
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the picked content into the fixed file "browse" in the external files directory, so
     * each selection overwrites the last. Success and NullPointerException are logged as analytics
     * events before returning or rethrowing; an IOException propagates without an event.
     */
    private File saveUriContent(Uri selectedImage) throws IOException
    {

        try
        {
            File outputFile = new File(ACTIVITY.getExternalFilesDir(null), "browse");
            ContentResolver cr = ACTIVITY.getContentResolver();
            InputStream is = new BufferedInputStream(cr.openInputStream(selectedImage));
            OutputStream os = new FileOutputStream(outputFile);
            FileUtils.copy(is, os);

            logUriRead(true, selectedImage);
            return outputFile;
        }
        catch (final NullPointerException ex)
        {
            logUriRead(false, selectedImage);
            throw ex;
        }
    }

    private void logUriRead(boolean ok, Uri uri)
    {
        // Sends category "UriReadError" with action "true" or "false" and the URI text as the
        // label. The value 0 makes registerEvent leave the event value unset.
        registerEvent("UriReadError", Boolean.toString(ok), (uri == null) ? "null" : uri.toString(), 0);
    }

    public static String getVersionString()
    {
        return AppUtils.getVersionString(ACTIVITY);
    }

    /**
     * Success passes the prepared path and failure passes a message to the matching native notify
     * method, each through a static handler below.
     */
    public static void ensureObbInterfacePrepared()
    {
        if (ACTIVITY == null)
        {
            RLog.d("No instance available");
        }
        ZippedObbFacility.getInstance().ensurePrepared(ACTIVITY, new Callback<String>()
        {

            @Override
            public void handle(String obbPath)
            {
                QtActivityHelper.handleDataPreparationSuccess(obbPath);
            }
        }, new Callback<String>()
        {

            @Override
            public void handle(String message)
            {
                QtActivityHelper.handleDataPreparationFailure(message);
            }
        });
    }

    private static void handleDataPreparationSuccess(String obbPath)
    {
        RLog.d("Notifying with path: " + obbPath);
        notifyDataPreparationSuccess(obbPath);
        RLog.d("Notified");
    }

    private static void handleDataPreparationFailure(String message)
    {
        RLog.d("Data preparation failed: " + message);
        notifyDataPreparationFailure(message);
        RLog.d("Notified");
    }

    /**
     * Each failure shows the retry dialog, and its button calls this method again, so preparation
     * repeats until it succeeds.
     */
    public static void ensureGTMContainerPrepared()
    {
        RLog.e("ensureGTMContainerPrepared: " + Thread.currentThread());
        GTMContainerFacility.getInstance().ensurePrepared(ACTIVITY, new Callback<String>()
        {

            @Override
            public void handle(String version)
            {
                handleContainerPreparationSuccess();
            }
        }, new Callback<String>()
        {

            @Override
            public void handle(String result)
            {
                handleContainerPreparationFailure(result);
            }
        });
    }

    private static void handleContainerPreparationSuccess()
    {
        RLog.e("handleContainerPreparationSuccess: " + Thread.currentThread());
        notifyContainerPreparationSuccess();
        RLog.e("Notified");

        // The "dependentKey" setting is read only to log it once the container is ready.
        String value = getStringSetting("dependentKey");
        RLog.e("Dependent key: " + value);

    }

    private static void handleContainerPreparationFailure(String message)
    {
        RLog.e("handleContainerPreparationFailure: " + Thread.currentThread());
        RLog.d("Container preparation failed: " + message);

        // The dialog is shown before native code is notified. It cannot be cancelled, so only the
        // Retry button dismisses it.
        AlertDialog dialog = getConnectionDialog();
        dialog.show();

        notifyContainerPreparationFailure(message);
    }

    /**
     * Built lazily once and bound to the activity that was current at creation time.
     */
    private static AlertDialog getConnectionDialog()
    {
        if (CONNECTION_DIALOG != null)
        {
            return CONNECTION_DIALOG;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVITY);
        builder.setMessage(R.string.need_internet);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                QtActivityHelper.ensureGTMContainerPrepared();
            }
        });

        builder.setCancelable(false);
        CONNECTION_DIALOG = builder.create();
        return CONNECTION_DIALOG;
    }

    public static void initialisePurchasing()
    {
        instance.doPurchasingInitialisation();
    }

    /**
     * Creates the IabHelper from the same "iab.key" meta-data used for licensing and starts its
     * asynchronous setup. A missing key reports failure at once and leaves iabHelper null;
     * otherwise the setup listener reports success or failure.
     */
    private void doPurchasingInitialisation()
    {
        try
        {
            final String obfuscatedKey = AppUtils.getApplicationMetaDataString(ACTIVITY, "iab.key");
            final Base64InvolutaryObDob base64_2_ob = new Base64InvolutaryObDob();

            String deobfKey = base64_2_ob.deobfuscate(obfuscatedKey);

            this.iabHelper = new IabHelper(ACTIVITY, deobfKey);

            RLog.e("Calling startSetup");

            this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {

                @Override
                public void onIabSetupFinished(IabResult result)
                {
                    RLog.e("Purchasing setup success: " + result.isSuccess());
                    if (result.isSuccess())
                    {
                        notifyPurchasingInitialisationSuccess();
                    }
                    else
                    {
                        notifyPurchasingInitialisationFailure();
                    }
                }
            });
        }
        catch (AppException e)
        {
            notifyPurchasingInitialisationFailure();
        }
    }

    public static void initialiseProductPrices(String[] items)
    {
        instance.doProductPriceInitialisation(items);
    }

    /**
     * The inventory query runs on the UI thread, with true requesting SKU details for the given
     * items. A failed query is only logged, and native code receives no notification.
     */
    private void doProductPriceInitialisation(final String[] items)
    {
        ACTIVITY.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                final List<String> itemsList = Arrays.asList(items);
                RLog.e("Item list size: " + itemsList.size());
                QtActivityHelper.this.iabHelper.queryInventoryAsync(true, itemsList,
                    new IabHelper.QueryInventoryFinishedListener()
                {

                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                    {
                        if (result.isFailure())
                        {
                            RLog.e("Failed to query inventory: " + result);
                        }
                        else
                        {
                            processInventory(inventory, items);
                        }
                    }

                });

            }
        });
    }

    /**
     * Order of reports to native code: prices for the requested items, then owned SKUs, then
     * purchases in state 1.
     */
    private void processInventory(Inventory inventory, String[] items)
    {

        processProductDetails(inventory, items);
        processOwnedProducts(inventory);
        processRefundedProducts(inventory);
    }

    /**
     * Builds two index-aligned arrays and skips SKUs without details. For example, items [a, b, c]
     * with no details for b give names [a, c] and prices [price of a, price of c].
     */
    private void processProductDetails(Inventory inventory, String[] items)
    {
        ArrayList<String> owned_items_names = new ArrayList<String>();
        ArrayList<String> owned_items_prices = new ArrayList<String>();
        for (int i = 0; i < items.length; i++)
        {
            String item = items[i];
            SkuDetails details = inventory.getSkuDetails(item);
            if (details != null)
            {
                String priceString = details.getPrice();
                owned_items_names.add(item);
                owned_items_prices.add(priceString);
            }
        }
        String[] items_array = new String[owned_items_names.size()];
        String[] prices_array = new String[owned_items_prices.size()];
        owned_items_names.toArray(items_array);
        owned_items_prices.toArray(prices_array);

        handleInventoryStrings(items_array, prices_array);
    }

    /**
     * Records each owned purchase so it can be consumed later. Native code is called only when at
     * least one SKU is owned.
     */
    private void processOwnedProducts(Inventory inventory)
    {
        List<String> skus = inventory.getAllOwnedSkus();
        String[] ownedSkus = new String[skus.size()];
        for (int i = 0; i < skus.size(); i++)
        {
            String sku = skus.get(i);
            this.purchasedItems.put(sku, inventory.getPurchase(sku));

            ownedSkus[i] = sku;
            RLog.e("OWNED: " + sku);
        }
        if (skus.size() > 0)
        {
            handleOwnedProducts(ownedSkus);
        }
    }

    private void processRefundedProducts(Inventory inventory)
    {
        List<Purchase> purchasesList = inventory.getAllPurchases();
        ArrayList<String> refundedSkus = new ArrayList<String>();

        for (int i = 0; i < purchasesList.size(); i++)
        {
            Purchase p = purchasesList.get(i);
            // Only purchases whose state equals 1 are collected and passed to
            // handleRefundedProducts.
            if (p.getPurchaseState() == 1)
            {
                refundedSkus.add(p.getSku());
            }
        }
        if (refundedSkus.size() > 0)
        {
            String[] refundedSkusArray = new String[refundedSkus.size()];
            refundedSkus.toArray(refundedSkusArray);
            handleRefundedProducts(refundedSkusArray);
        }
    }

    /**
     * Returns true when a consumption was started, not when it finished.
     */
    public static boolean consumeItem(String item)
    {
        return instance.doItemConsumption(item);
    }

    /**
     * An unknown SKU logs a message and returns false without contacting billing. A known SKU
     * starts an asynchronous consume and returns true at once. The map entry is removed later, and
     * only if the consume succeeds, so a failed consume leaves the item consumable again.
     */
    private boolean doItemConsumption(String item)
    {
        boolean result = false;
        Purchase p = this.purchasedItems.get(item);
        if (p == null)
        {
            RLog.e("Not found item \"" + item + "\" in purchased items list!");
        }
        else
        {
            this.iabHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener()
            {

                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result)
                {
                    if (result.isFailure())
                    {
                        RLog.e("Failed to consume item: \"" + purchase.getSku() + "\", reason: " + result.getMessage());
                    }
                    else
                    {
                        QtActivityHelper.this.purchasedItems.remove(purchase.getSku());
                    }
                }
            });
            result = true;
        }
        return result;
    }

    public static void purchaseItem(String item)
    {
        instance.doItemPurchasing(item);
    }

    /**
     * A user cancel calls notifyPurchaseCancel and any other failure calls notifyPurchaseFailure
     * with the billing message. A success whose SKU matches the request is stored and reported. A
     * success for a different SKU sends no notification.
     */
    private void doItemPurchasing(final String item)
    {
        this.iabHelper.launchPurchaseFlow(ACTIVITY, item, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener()
        {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                if (result.isFailure())
                {
                    if (result.getResponse() == IABHELPER_USER_CANCELLED)
                    {
                        notifyPurchaseCancel(item);
                    }
                    else
                    {
                        String errorMessage = result.getMessage();
                        notifyPurchaseFailure(item, errorMessage);
                        RLog.e("Error purchasing: " + result);
                    }
                }
                else
                {

                    if (purchase.getSku().equals(item))
                    {
                        QtActivityHelper.this.purchasedItems.put(purchase.getSku(), purchase);
                        notifyPurchaseSuccess(item);
                    }
                }
            }
        }, "mystring");
    }

    /**
     * Below KitKat this is a no-op, because the immersive flags used below need that API level.
     */
    public static void enterFullScreen()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            enterFullScreen_19();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void enterFullScreen_19()
    {
        // The hide flags remove the status and navigation bars, and IMMERSIVE_STICKY lets them
        // reappear briefly after a swipe. The LAYOUT flags keep the content laid out as if the
        // bars were hidden, so it does not jump when they show.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        ACTIVITY.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static void exitFullScreen()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            exitFullScreen_19();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void exitFullScreen_19()
    {
        // Zero clears every flag set by enterFullScreen_19, restoring the bars.
        ACTIVITY.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Each setting getter reads the container held by GTMContainerFacility at the moment of the
     * call.
     */
    public static boolean getBooleanSetting(String name)
    {
        return GTMContainerFacility.getInstance().getContainer().getBoolean(name);
    }

    public static double getDoubleSetting(String name)
    {
        return GTMContainerFacility.getInstance().getContainer().getDouble(name);
    }

    public static long getLongSetting(String name)
    {
        return GTMContainerFacility.getInstance().getContainer().getLong(name);
    }

    public static String getStringSetting(String name)
    {
        return GTMContainerFacility.getInstance().getContainer().getString(name);
    }

    /**
     * Synchronized so that concurrent first events create only one tracker. The special flag
     * chooses which XML resource configures it. getIdentifier returns 0 when no resource with that
     * name exists.
     */
    private synchronized Tracker getTracker()
    {

        if (this.tracker == null)
        {
            boolean special = AppUtils.isSpecial(ACTIVITY);
            String basename = (special) ? SPECIAL_TRACKER_BASENAME : MAIN_TRACKER_BASENAME;

            RLog.e("Tracker basename: " + basename);
            int id = ACTIVITY.getResources().getIdentifier(basename, "xml", ACTIVITY.getPackageName());
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ACTIVITY);
            this.tracker = analytics.newTracker(id);
        }

        return this.tracker;
    }

    /**
     * An empty label and a zero value are left unset. For example, ("UriReadError", "true", a URI
     * string, 0) sends category, action and label without a value.
     */
    public static void registerEvent(String category, String action, String label, long value)
    {
        RLog.e("Event: " + category + ", " + action + ", " + label + ", " + value);
        Tracker tracker = instance.getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        if (!"".equals(label))
        {
            eventBuilder.setLabel(label);
        }
        if (value != 0)
        {
            eventBuilder.setValue(value);
        }
        tracker.send(eventBuilder.build());
    }

    /**
     * The action becomes the timing variable, and the label is omitted when it is empty.
     */
    public static void registerTimingEvent(String category, String action, long value, String label)
    {
        RLog.e("Timing event: " + category + ", " + action + ", " + label + ", " + value);
        Tracker tracker = instance.getTracker();
        HitBuilders.TimingBuilder eventBuilder = new HitBuilders.TimingBuilder();
        eventBuilder.setValue(value);
        eventBuilder.setVariable(action);
        eventBuilder.setCategory(category);
        if (!"".equals(label))
        {
            eventBuilder.setLabel(label);
        }
        tracker.send(eventBuilder.build());
    }

    /**
     * Milliseconds elapsed since the helper was constructed.
     */
    public static long getTimeSinceStart()
    {
        return System.currentTimeMillis() - instance.initializationBegin;
    }

    public static String getPlatformVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getDeviceProduct()
    {
        return Build.PRODUCT;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static int getDeviceRam()
    {
        ActivityManager actManager = (ActivityManager)ACTIVITY.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // The native side reads an int, so sizes of 2 GiB and more are capped rather than wrapped.
        return (int)Math.min(memInfo.totalMem, Integer.MAX_VALUE);
    }

    public static boolean getSpecialFlag()
    {
        boolean result = AppUtils.isSpecial(ACTIVITY);
        RLog.e("Java: Special: " + result);
        return result;
    }

    public static void goToReviewSite()
    {
        
        // Tries the market: scheme first. If no app handles it, ActivityNotFoundException leads to
        // the web store page for the same package.
        final String appPackageName = ACTIVITY.getPackageName(); 
        try {
            ACTIVITY.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&reviewId=0")));
        } catch (ActivityNotFoundException anfe) {
            ACTIVITY.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName + "&reviewId=0")));
        }
    }

    /*
     * Some debug and test methods
     */
    public static int test1(String s, boolean b)
    {
        // test1("5", true) returns 6 and test1("5", false) returns 5. Text that is not an integer
        // throws NumberFormatException.
        int sNum = Integer.parseInt(s);
        return b ? sNum + 1 : sNum + 0;
    }
    
    public static void test2()
    {
        RLog.e("test2");
    }
    
    public static String test3(long l)
    {
        return String.valueOf(l);
    }
    
    public static void test_array1(String[] test_str)
    {
        for (String s : test_str)
        {
            RLog.e(s);
        }
    }
    
    public static String[] test_array2(boolean[] test_int)
    {
        // For example, {true, false} becomes {"true", "false"}.
        String[] strings = new String[test_int.length];
        for (int i = 0; i < test_int.length; i++)
        {
            strings[i] = String.valueOf(test_int[i]);
        }
        return strings;
    }
    
    public static int[] test_array3(long[] longs, double[] doubles)
    {
        // Uses the shorter length, and the cast truncates each product toward zero. For example,
        // longs {3, 4} with doubles {1.5} give length 1 and the result {4}, since 3 * 1.5 is 4.5.
        int len = (longs.length > doubles.length) ? doubles.length : longs.length;
        int[] result = new int[len];
        for (int i = 0; i < len; i++)
        {
            result[i] = (int)(longs[i] * doubles[i]);
        }
        return result;
    }

    /**
     * The native methods below have their bodies in native code bound through JNI, and they run on
     * whichever thread the Java caller uses.
     */
    public static native void notifyOnCreate();

    public static native void notifyOnStart();

    public static native void notifyOnResume();

    public static native void notifyOnPause();

    public static native void notifyOnStop();

    public static native void notifyOnDestroy();

    public static native void notifyImageSelectionCancellation();

    public static native void notifyImageSelectionSuccess(String sourceId, String sourceData, String imagePath);

    public static native void notifyImageSelectionFailure(String errorMessage);

    public static native void notifyImageSaved(String source);

    public static native void saveImage(String shareFilePath);

    public static native void notifyDataPreparationSuccess(String dataPath);

    public static native void notifyDataPreparationFailure(String errorMessage);

    public static native void notifyContainerPreparationSuccess();

    public static native void notifyContainerPreparationFailure(String errorMessage);

    public static native void notifyPurchasingInitialisationSuccess();

    public static native void notifyPurchasingInitialisationFailure();

    public static native void notifyPurchaseSuccess(String productId);

    public static native void notifyPurchaseFailure(String productId, String errorMessage);

    public static native void notifyPurchaseCancel(String productId);

    /**
     * Receives the index-aligned arrays built by processProductDetails; both always have the same
     * length.
     */
    public static native void handleInventoryStrings(String[] ownedProducts, String[] ownedProductsPrices);

    public static native void handleOwnedProducts(String[] ownedProducts);

    public static native void handleRefundedProducts(String[] refundedProducts);

}
