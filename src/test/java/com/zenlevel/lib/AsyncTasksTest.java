/*
 * Checks that listeners of a NotifyingAsyncTask hear its states in a fixed order and that
 * UnzipAsyncTask extracts, reports progress and analytics, and rejects bad archives. Each test
 * funnels every event into the shared events list through RecordingListener. The helpers run and
 * unzip execute a task and then idle the main looper, so all posted callbacks are delivered before
 * the list is read. The base class runs background work inline, which makes the order of events
 * repeatable enough to compare as whole lists.
 */
package com.zenlevel.lib;

import com.zenlevel.lib.qt.QtActivityHelper;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AsyncTasksTest extends LibraryTestCase {
    /**
     * Shared by all listeners of one test and never reset between runs in it, so a second run
     * appends to the first; tests either clear it or read only its last entry.
     */
    private final List<String> events = new ArrayList<String>();

    /** Hears every event of a task, as its name (and the failure's message). */
    private class RecordingListener<P, R> extends AsyncTaskAdapter<P, Float, R> {
        public void taskInitialised() { events.add("initialised"); }
        public void taskStarted(P... params) { events.add("started"); }
        /**
         * Records only the first progress value; every task here publishes one value at a time.
         */
        public void progressUpdated(Float... progress) { events.add("progress " + progress[0]); }
        public void taskCancelled(R result) { events.add("cancelled"); }
        public void taskFinished(R result, P... params) { events.add("finished"); }
        public void taskFinalised(R result) { events.add("finalised"); }
        public void taskSucceeded(R result) { events.add("succeeded " + result); }
        public void taskFailed(Exception e) { events.add("failed " + e.getMessage()); }
    }

    /** Doubles its input, or fails or cancels itself when told to. */
    private static class DoublingTask extends NotifyingAsyncTask<String, Float, Integer> {
        /**
         * With "21" this publishes 0.5 and returns 21 * 2 = 42; with "x" parseInt throws, whose
         * message "For input string: \"x\"" reaches taskFailed; with "cancel" it cancels itself
         * and returns 0.
         */
        protected Integer runTask(String... params) throws Exception {
            publishProgress(0.5f);
            if (params[0].equals("cancel")) {
                // Cancelling instead of throwing makes listeners hear "cancelled" in place of the
                // finalised and succeeded pair.
                cancel(false);
                return 0;
            }
            return Integer.parseInt(params[0]) * 2;
        }
    }

    @Before
    public void setUpHelper() {
        // The unzip task reports its analytics through the app's helper.
        new QtActivityHelper(startActivity());
    }

    /**
     * A fresh listener per call, so only events from this execution are added, though they join
     * whatever the list already holds.
     */
    private List<String> run(NotifyingAsyncTask<String, Float, Integer> task, String param) {
        task.addListener(new RecordingListener<String, Integer>());
        task.execute(param);
        idle();
        return events;
    }

    @Test
    public void listenersHearEachStateOfATask() {
        // Progress is heard after "finished" because it arrives through the main looper, which
        // only runs at idle().
        assertEquals(Arrays.asList("initialised", "started", "finished", "progress 0.5", "finalised", "succeeded 42"),
                run(new DoublingTask(), "21"));
    }

    @Test
    public void failedAndCancelledTasksAreHeardAsSuch() {
        // A failing task reports no "finished"; "finalised" still comes before the failure.
        assertEquals(Arrays.asList("initialised", "started", "progress 0.5", "finalised", "failed For input string: \"x\""),
                run(new DoublingTask(), "x"));
        events.clear();
        // A cancelled task still reports "finished" but never "finalised" or "succeeded".
        assertEquals(Arrays.asList("initialised", "started", "finished", "progress 0.5", "cancelled"), run(new DoublingTask(), "cancel"));
    }

    /**
     * Each call rewrites cache/test.zip, so the archive name seen by the analytics is always
     * test.zip; a null topLevelDir means no required leading folder.
     */
    private List<String> unzip(File destDir, String topLevelDir, String... entries) throws Exception {
        UnzipAsyncTask task = new UnzipAsyncTask(destDir, topLevelDir);
        task.addListener(new RecordingListener<File, Void>());
        task.execute(writeZip(new File(app.getCacheDir(), "test.zip"), entries));
        idle();
        return events;
    }

    @Test
    public void unzipExtractsFilesWithProgressAndAnalytics() throws Exception {
        File destDir = new File(app.getFilesDir(), "out");
        List<String> events = unzip(destDir, "zip", "zip/", "zip/a.txt", "zip/b.txt", "zip/sub/c.txt");

        assertEquals("zip/a.txt", new String(Files.readAllBytes(new File(destDir, "zip/a.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(destDir, "zip/b.txt").isFile());
        assertTrue(new File(destDir, "zip/sub/c.txt").isFile());
        // Four entries, the folder included, give four progress events, while the analytics count
        // below sees only the three files.
        assertEquals(4, events.stream().filter(e -> e.startsWith("progress")).count());
        // The result type is Void, so success is heard as "succeeded null".
        assertEquals("succeeded null", last(events));
        assertTrue(logMessages("Tracker").contains("hit {action=filecount: 3, category=zip}"));
        assertTrue(logMessages("Tracker").stream().anyMatch(m -> m.contains("variable=unzip: test.zip")));
    }

    @Test
    public void unzipFailsOnBadPrefixEscapingPathOrNoFiles() throws Exception {
        File destDir = new File(app.getFilesDir(), "out");
        assertEquals("failed Invalid entry: other/a.txt", last(unzip(destDir, "zip", "other/a.txt")));
        // With destDir files/out, "../escaped.txt" would land at files/escaped.txt, outside the
        // destination; the next line checks nothing was written there.
        assertEquals("failed Invalid entry: ../escaped.txt", last(unzip(destDir, null, "../escaped.txt")));
        assertFalse(new File(app.getFilesDir(), "escaped.txt").exists());
        // Archives holding only folders fail, because folders do not count as files.
        assertEquals("failed Zip contains 0 files", last(unzip(destDir, "zip", "zip/", "zip/empty/")));
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
