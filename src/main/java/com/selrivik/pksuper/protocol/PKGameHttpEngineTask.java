/*
 * Performs one HTTP request on a worker thread and reads the whole response body into a string as
 * UTF-8 text. A task is built only through createHttpPostEngineTask, which packs the url, the POST
 * method, the parameters and the handler into a PKGameHttpEngineInfo and gives the task the next
 * id. run reports onSendRequest, then reads the stream in 1024-char chunks. It checks for cancel
 * or interrupt once after opening the stream and again after each chunk, and reports the outcome
 * through onResponseSuccess, onException or onCancel. cancel only sets a flag that run checks
 * between reads, so it does not break a read that is blocked.
 */
package com.selrivik.pksuper.protocol;

import com.selrivik.pksuper.protocol.utils.IoUtils;
import com.selrivik.pksuper.protocol.utils.PKLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络请求任务
 * PKGameHttpEngineTask
 */
public final class PKGameHttpEngineTask implements Runnable {

    private static final String TAG = PKGameHttpEngineTask.class.getSimpleName();

    private final PKGameHttpRequester httpRequester;
    private final PKGameHttpEngineInfo engineInfo;
    private final PKGameHttpResponseInterface handler;
    private final int taskId;
    /**
     * Set from other threads through cancel and read by the worker in run, which is why it is
     * atomic.
     */
    private AtomicBoolean isCanceled = new AtomicBoolean(false);

    private PKGameHttpEngineTask(PKGameHttpEngineInfo engineInfo) {
        this.httpRequester = engineInfo.requester;
        this.handler = engineInfo.handler;
        this.engineInfo = engineInfo;
        // Ids start at 1 and rise by one for each task; the engine uses them as keys in its tasks
        // map.
        this.taskId = PKGameHttpEngineTask.EngineTaskCount.next();
    }

    public static PKGameHttpEngineTask createHttpPostEngineTask(String url,
                                                                PKGameHttpSignGenerator requestParams,
                                                                PKGameHttpResponseInterface handler) {
        PKGameHttpEngineInfo httpEngineInfo = new PKGameHttpEngineInfo(url, PKGameHttpMethod.POST,
                requestParams, handler);
        return new PKGameHttpEngineTask(httpEngineInfo);
    }

    public final int getCurrentTaskId() {
        return taskId;
    }

    public final void cancel() {
        isCanceled.set(true);
    }

    private void checkTaskCancelled() throws TaskCancelledException {
        // Either a thread interrupt or a call to cancel ends the read with TaskCancelledException.
        if (isTaskInterrupted() || isCancelledTask()) {
            throw new TaskCancelledException();
        }
    }

    private boolean isTaskInterrupted() {
        // Thread.interrupted also clears the thread's interrupt status, so a given interrupt is
        // reported here only once.
        if (Thread.interrupted()) {
            PKLog.d(TAG, "isTaskInterrupted ---> Thread is interrupted.");
            return true;
        }

        return false;
    }

    boolean isCancelledTask() {
        return isCanceled.get();
    }

    @Override
    public void run() {

        if (handler != null) {
            handler.onSendRequest(taskId);
        }

        InputStreamReader isr = null;
        InputStream is = null;
        StringBuilder sb = new StringBuilder();

        char[] buffer = new char[1024];

        // Opening the stream through the requester may throw IOException, which is handled below
        // in the same way as a read failure.
        try {
            is = httpRequester.getInputStream(engineInfo.url, engineInfo.httpMethod,
                    engineInfo.requestParams);
            isr = new InputStreamReader(is, "utf-8");

            // This check comes before the first read, so a task cancelled while it waited in the
            // pool or while it connected reports onCancel without reading.
            checkTaskCancelled();

            int len = 0;
            // Each chunk appends only len chars because a read may fill the buffer only in part;
            // for example, a 2500-char body could arrive as 1024, 1024 and 452.
            while ((len = isr.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
                checkTaskCancelled();
            }

            if (this.handler != null) {
                // The handler gets the full body only after the stream reaches its end. No cancel
                // check follows the final read.
                this.handler.onResponseSuccess(taskId, sb.toString());
            }

            PKLog.i(TAG, "run ---> response result: " + sb.toString());

        } catch (UnsupportedEncodingException e) {
            // This catch comes before the IOException catch because the exception is a subclass of
            // it. InputStreamReader throws it if the "utf-8" charset name is not supported.
            PKLog.e(TAG, "run ---> UnsupportedEncodingException");
            if (this.handler != null) {
                this.handler.onException(taskId, e);
            }
        } catch (IOException e) {
            e.printStackTrace();

            PKLog.e(TAG, "run ---> IOException");
            if (this.handler != null) {
                this.handler.onException(taskId, e);
            }
        } catch (TaskCancelledException e) {
            PKLog.e(TAG, "run ---> TaskCancelledException");
            if (this.handler != null) {
                this.handler.onCancel(taskId);
            }
        } finally {
            // The reader and the raw stream are closed on every path, including cancel; either may
            // still be null if opening failed.
            IoUtils.closeSilently(isr);
            IoUtils.closeSilently(is);
        }
    }

    /**
     * A checked exception used only to unwind run when checkTaskCancelled sees a cancel.
     */
    static class TaskCancelledException extends Exception {

    }

    private static class EngineTaskCount {
        private static int count = 0;

        /**
         * When the counter overflows it wraps to 0 and not to a negative number: after
         * Integer.MAX_VALUE the next id is 0, then 1 again.
         */
        public static int next() {
            ++count;
            if (count < 0) {
                count = 0;
            }

            return count;
        }
    }
}
