/*
 * Runs the Logger's whole life in one test. Messages pass through a LoggingService bound through
 * the shadow application and are stored in a SQLite log table, and an upload thread posts stored
 * rows to a local LogCollectionServer, deleting them once sent and keeping them while the server
 * is unreachable. The test polls with await rather than fixed sleeps, and counts the uploader's
 * "Waiting" log lines under tag "db" to know when it has gone idle again.
 */
package com.zenlevel.lib.debug;

import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.zenlevel.host.LogCollectionServer;
import com.zenlevel.lib.LibraryTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logger is one per process, so its whole life runs in this one test.
 */
public class LoggerTest extends LibraryTestCase {

    private long storedRows() {
        // Opens a new helper each call and counts the rows in the log table.
        return DatabaseUtils.queryNumEntries(new LogDatabaseHelper(app).getReadableDatabase(), LogSchema.LogTable.TABLE_NAME);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts, so a timeout fails
        // with the condition still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The upload thread logs "Waiting" under the lock that ping takes, so once the count is reached
     * the next message's ping wakes it.
     */
    private static void awaitUploaderWaits(long count) throws InterruptedException {
        await(() -> logMessages("db").stream().filter("Waiting"::equals).count() >= count);
    }

    private static String received(LogCollectionServer server) {
        StringBuilder texts = new StringBuilder();
        for (LogCollectionServer.Record record : server.getRecords()) {
            // Joins records as "level:text" separated by spaces, e.g. "error:while down
            // debug:back".
            texts.append(record.level).append(':').append(record.text).append(' ');
        }
        return texts.toString().trim();
    }

    @Test
    public void messagesAreStoredUploadedAndDeletedOrWaitWhileTheServerIsDown() throws Exception {
        // Port 0 lets the server pick a free port, whose URL becomes the log.url meta-data before
        // the logger starts.
        LogCollectionServer server = new LogCollectionServer(0);
        setMetaData("log.url", "string/" + server.getUrl());
        LoggingService service = Robolectric.buildService(LoggingService.class).create().get();
        // Binding to LoggingService now returns the binder of the service built here, so the
        // logger talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LoggingService.class),
                service.onBind(new Intent(app, LoggingService.class)));
        Logger.initialise(app);
        awaitUploaderWaits(1);

        Logger.logMessage(LoggerLevel.INFO, "queued\nline");
        // Nothing is stored until the main looper runs, so the row count is still zero straight
        // after logging.
        assertEquals(0, storedRows());
        idle();
        await(() -> received(server).equals("info:queued\nline"));
        await(() -> storedRows() == 0);
        awaitUploaderWaits(2);

        server.stop();
        Logger.logMessage(LoggerLevel.ERROR, "while down");
        // The third wait shows the uploader failed to send, went back to waiting, and left the row
        // stored.
        awaitUploaderWaits(3);
        assertEquals(1, storedRows());

        // Reusing the old port lets the configured URL reach the new server; the next message's
        // ping wakes the uploader, which sends the stored row and the new one in order.
        LogCollectionServer restarted = new LogCollectionServer(server.getPort());
        try {
            Logger.logMessage(LoggerLevel.DEBUG, "back");
            await(() -> received(restarted).equals("error:while down debug:back"));
            await(() -> storedRows() == 0);
        } finally {
            restarted.stop();
        }
    }
}
