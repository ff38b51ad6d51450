/*
 * Stand-in for Google Tag Manager (not served by any registry here). In place of Google's servers
 * the published container of an id is the file <files dir>/tagmanager/<id>.json, holding
 * {"version": "...", "values": {...}}. A published container is held as non-default and announced
 * with its version to the ContainerAvailableListener once one is set; without one the default
 * container is held; with neither, the status fails.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final File publishedFile;
    private Container container;
    private String version;
    private ContainerAvailableListener containerAvailableListener;

    ContainerHolder(Context context, String containerId, Container defaultContainer) {
        publishedFile = new File(new File(context.getFilesDir(), "tagmanager"), containerId + ".json");
        container = defaultContainer;
        loadPublished();
    }

    public Status getStatus() {
        return new Status(container != null);
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        containerAvailableListener = listener;
        announce();
    }

    /**
     * Reads the published container again.
     */
    public void refresh() {
        loadPublished();
        announce();
    }

    private void loadPublished() {
        if (publishedFile.isFile()) {
            try {
                JSONObject published = new JSONObject(TagManager.read(new FileInputStream(publishedFile)));
                container = new Container(published.getJSONObject("values"), false);
                version = published.optString("version");
            } catch (IOException | JSONException e) {
                Log.e(TagManager.TAG, "Unreadable published container " + publishedFile, e);
            }
        }
    }

    private void announce() {
        if (containerAvailableListener != null && version != null) {
            final ContainerAvailableListener listener = containerAvailableListener;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onContainerAvailable(ContainerHolder.this, version);
                }
            });
        }
    }
}
