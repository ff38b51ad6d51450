package com.zenlevel.lib;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AsyncTask that notifies its listeners of changes to the
 * state of the task.
 *
 *
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Progress> The type of the progress units published during the background computation.
 * @param <Result>  The type of the result of the background computation.
 */
public abstract class NotifyingAsyncTask<Params,Progress,Result> extends AsyncTask<Params,Progress,Result> {

    private List<AsyncTaskListener<Params,Progress,Result>> listeners;

    private Exception exception;

    public NotifyingAsyncTask() {
        // Listeners are notified from the background thread too, while the UI thread may change them.
        listeners = new CopyOnWriteArrayList<AsyncTaskListener<Params,Progress,Result>>();
        exception = null;
    }

    @Override
    protected final void onPreExecute() {
        // Cleared before each run, so onPostExecute sees only this run's failure.
        exception = null;
        initialiseTask();
        fireTaskInitialised();
    }

    /**
     * Initialises the task before running on a separate thread.
     */
    protected void initialiseTask() {
        // No operation
    }

    /**
     * Runs the task in the background.
     *
     * Override the {@link #runTask(Params...)} method to run custom tasks.
     * This method calls that one and manages the exception upon failure.
     *
     * @param params The parameters passed to the task.
     * @return The results of the task.
     */
    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {
            // Listener calls happen on the background thread; an exception from one is caught and
            // marks the task as failed.
            fireTaskStarted(params);
            result = runTask(params);
            fireTaskFinished(result, params);
        } catch (Exception e) {
            // Stored so onPostExecute, on the UI thread, can report the failure; the result
            // becomes null.
            exception = e;
            result = null;
        }
        return result;
    }

    /**
     * Runs the task in the background and gives it's results.
     *
     * @param params The parameters passed to the task.
     * @return The results of the task.
     * @throws Exception  If there's an error in the running of the task.
     */
    protected abstract Result runTask(Params... params) throws Exception;

    @Override
    protected final void onProgressUpdate(Progress... progress) {
        updateProgress(progress);
        fireProgressUpdated(progress);
    }

    /**
     * Updates the progress of the task.
     *
     * @param progress The progress units being passed up.
     */
    protected void updateProgress(Progress... progress) {
        // No operation
    }

    @Override
    protected final void onCancelled(Result result) {
        cancelTask(result);
        fireTaskCancelled(result);
    }

    /**
     * Cancels the task. Called on the UI thread.
     *
     * @param result The result of the cancelled task.
     */
    protected void cancelTask(Result result) {
        // No operation
    }

    @Override
    protected final void onPostExecute(Result result) {
        finaliseTask(result);
        fireTaskFinalised(result);
        // Success is decided by whether an exception was stored, not by the result, so a null
        // result can still succeed.
        if (exception == null) {
            processTaskSuccess(result);
            fireTaskSucceeded(result);
        } else {
            processTaskFailure(exception);
            fireTaskFailed(exception);
        }

        // Remove listeners
        listeners.clear();
    }

    /**
     * Finalises the task after execution.
     *
     * @param result The result of the running task.
     */
    protected void finaliseTask(Result result) {
        // No operation
    }

    /**
     * Processes the task's success.
     *
     * @param result The result of the running task.
     */
    protected void processTaskSuccess(Result result) {
        // No operation
    }

    /**
     * Processes the task's failure.
     *
     * @param exception The exception that caused the failure.
     */
    protected void processTaskFailure(Exception exception) {
        // No operation
    }

    /* LISTENING */

    public void addListener(AsyncTaskListener<Params,Progress,Result> listener) {
        listeners.add(listener);
    }

    public void removeListener(AsyncTaskListener<Params,Progress,Result> listener) {
        // Removes only the first matching entry if a listener was added twice.
        listeners.remove(listener);
    }

    private void fireTaskInitialised() {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskInitialised();
        }
    }

    private void fireTaskStarted(Params... params) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskStarted(params);
        }
    }

    private void fireProgressUpdated(Progress... progress) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.progressUpdated(progress);
        }
    }

    private void fireTaskCancelled(Result result) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskCancelled(result);
        }
    }

    private void fireTaskFinished(Result result, Params... params) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskFinished(result, params);
        }
    }

    private void fireTaskFinalised(Result result) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskFinalised(result);
        }
    }

    private void fireTaskSucceeded(Result result) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskSucceeded(result);
        }
    }

    private void fireTaskFailed(Exception e) {
        for (AsyncTaskListener<Params,Progress,Result> listener : listeners) {
            listener.taskFailed(e);
        }
    }
}
