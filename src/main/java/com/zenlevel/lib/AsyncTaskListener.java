package com.zenlevel.lib;

/**
 * Interface for listening to events from a {@link com.zenlevel.lib.NotifyingAsyncTask}.
 *
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Progress> The type of the progress units published during the background computation.
 * @param <Result>  The type of the result of the background computation.
 */
public interface AsyncTaskListener<Params,Progress,Result> {

    /**
     * Called on the UI thread before the background work starts.
     */
    public void taskInitialised();

    /**
     * taskStarted and taskFinished are called on the background thread, the rest on the UI thread.
     */
    public void taskStarted(Params... params);

    public void progressUpdated(Progress... progress);

    public void taskCancelled(Result result);

    public void taskFinished(Result result, Params... params);

    public void taskFinalised(Result result);

    public void taskSucceeded(Result result);

    /**
     * Receives the exception thrown by runTask or by a taskStarted or taskFinished listener.
     */
    public void taskFailed(Exception e);
}
