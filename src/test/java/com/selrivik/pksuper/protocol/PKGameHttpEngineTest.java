/*
 * Tests PKGameHttpEngine against a loopback check server, checking four things. A signed post is
 * expected to report send and then the server's JSON body. A stopped server is expected to report
 * send and then an exception. Cancelling inside onSendRequest is expected to end in cancel.
 * Posting after shutdown is expected to return -1. The callbacks push strings onto a blocking
 * queue that next polls, so the tests wait for asynchronous results without sleeping.
 */
package com.selrivik.pksuper.protocol;

import static org.junit.Assert.*;

import com.selrivik.pksuper.protocol.server.PKUserCheckServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PKGameHttpEngineTest {
    /**
     * The server accepts app id 1001 signed with key KEY, and user u1 holding token t1.
     */
    private final PKUserCheckServer server = new PKUserCheckServer("1001", "KEY").addUser("u1", "t1", "张三", "1101", "pi");
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private boolean cancelOnSend;

    /**
     * An anonymous subclass built with argument 2, which tearDown shuts down after every test.
     */
    private final PKGameHttpEngine engine = new PKGameHttpEngine(2) { };

    public PKGameHttpEngineTest() throws Exception {
    }

    private int check() {
        // The three parameters are put in the same order the server uses to re-sign them, so the
        // computed sign matches.
        return engine.post(server.getUrl(), new PKGameHttpSignGenerator("KEY").put("app_id", "1001")
                .put("mem_id", "u1").put("user_token", "t1"), new PKGameHttpResponseHander() {
            @Override public void onSendRequest(int taskId) {
                events.add("send " + taskId);
                if (cancelOnSend) {
                    engine.cancelTask(taskId);
                }
            }
            @Override public void onResponseSuccess(int taskId, String result) {
                events.add(taskId + " " + result);
            }
            @Override public void onCancel(int taskId) {
                events.add("cancel " + taskId);
            }
            @Override public void onException(int taskId, Exception e) {
                events.add("exception " + taskId);
            }
        });
    }

    private String next() throws InterruptedException {
        // Waits up to 10 seconds; a null result means no event arrived, and the following
        // assertion then fails.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that already shut the engine down.
        engine.shutdown();
        server.stop();
    }

    @Test
    public void postSendsSignedParamsAndHearsBodyOrException() throws Exception {
        int id = check();
        assertEquals("send " + id, next());
        assertEquals(id + " {\"status\":\"1\",\"data\":{\"real_name\":\"张三\",\"id_card\":\"1101\",\"pi\":\"pi\"}}", next());

        server.stop();
        id = check();
        // Discards the send event so that the next event read is the exception.
        next();
        assertEquals("exception " + id, next());
    }

    @Test
    public void cancelWhileRunningEndsInOnCancel() throws Exception {
        cancelOnSend = true;
        int id = check();
        // Discards the send event, during which the handler has already asked for cancellation.
        next();
        assertEquals("cancel " + id, next());
    }

    @Test
    public void postAfterShutdownReturnsMinusOne() {
        engine.shutdown();
        assertTrue(engine.isShutdown());
        assertEquals(-1, check());
    }
}
