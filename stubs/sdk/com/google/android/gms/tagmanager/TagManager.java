/*
 * Stand-in for Google Tag Manager (not served by any registry here). Containers come from JSON in
 * place of Google's servers: the default container from the raw resource given (a JSON object of
 * key to value; none when the id is not a resource), the published one as ContainerHolder reads
 * it.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.zenlevel.lib.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    static final String TAG = "TagManager";

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context.getApplicationContext());
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResId) {
        Container defaultContainer = null;
        try {
            String json = read(context.getResources().openRawResource(defaultContainerResId));
            defaultContainer = new Container(new JSONObject(json), true);
        } catch (Resources.NotFoundException | IOException | JSONException e) {
            Log.i(TAG, "No default container for resource " + defaultContainerResId);
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(context, containerId, defaultContainer));
    }

    static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileUtils.copy(inputStream, bytes);
        return bytes.toString("UTF-8");
    }
}
