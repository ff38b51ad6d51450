/*
 * Example host: the app's activity, as a Qt for Android app writes it. It creates the helper and
 * forwards its lifecycle and activity results to it.
 */
package com.zenlevel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlevel.lib.qt.QtActivityHelper;

public class ExampleActivity extends Activity {

    private QtActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new QtActivityHelper(this);
        helper.handleCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        helper.handleStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.handleResume();
    }

    @Override
    protected void onPause() {
        helper.handlePause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        helper.handleStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        helper.handleDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.handleActivityResult(requestCode, resultCode, data);
    }
}
