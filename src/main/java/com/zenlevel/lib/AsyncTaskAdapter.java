package com.zenlevel.lib;

/**
 * Adapter class for listening to events from a {@link com.zenlevel.lib.NotifyingAsyncTask}.
 *
 * Override only the methods you need.
 *
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Progress> The type of the progress units published during the background computation.
 * @param <Result>  The type of the result of the background computation.
 */
public class AsyncTaskAdapter<Params,Progress,Result> implements AsyncTaskListener<Params,Progress,Result> {

    /**
     * Every callback is a no-op, so a subclass overrides only the events it cares about.
     */
    @Override
    public void taskInitialised() {

    }

    /**
     * Called on the background thread, not the UI thread.
     */
    @Override
    public void taskStarted(Params... params) {

    }

    @Override
    public void progressUpdated(Progress... progress) {

    }

    /**
     * Called on the UI thread; taskFinalised, taskSucceeded and taskFailed are not called after a
     * cancel.
     */
    @Override
    public void taskCancelled(Result result) {

    }

    /**
     * Called on the background thread only when runTask returned without throwing.
     */
    @Override
    public void taskFinished(Result result, Params... params) {

    }

    @Override
    public void taskFinalised(Result result) {

    }

    @Override
    public void taskSucceeded(Result result) {

    }

    @Override
    public void taskFailed(Exception e) {

    }
}
