/*
 * Runs HTTP POST requests on a thread pool and keeps each submitted task in a map, keyed by its
 * id, until the task ends or is cancelled. post wraps the caller's response handler in
 * HttpResponseInterceptor, builds a task and passes it to submitTask, which records the task and
 * queues it. On success, cancel or exception, the interceptor first calls cancelTask to drop the
 * map entry and then forwards the event to the caller. After shutdown the pool reference is null,
 * so later submits return -1.
 */
package com.selrivik.pksuper.protocol;

import com.selrivik.pksuper.protocol.utils.PKLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求相关的抽象
 * PKGameHttpEngine
 */
public abstract class PKGameHttpEngine {

    private static final String TAG = PKGameHttpEngine.class.getSimpleName();

    /**
     * Set to null by shutdown; submitTask and isShutdown both treat null as shut down.
     */
    ExecutorService httpThreadPool;
    /**
     * Holds tasks that are queued or running, keyed by task id; entries leave only through
     * cancelTask.
     */
    ConcurrentHashMap<Integer, PKGameHttpEngineTask> tasks;

    protected PKGameHttpEngine(int threadCount) {
        // A count of 1, 0 or a negative value gives one worker thread; a count of 4 gives a fixed
        // pool of four.
        if (threadCount <= 1) {
            httpThreadPool = Executors.newSingleThreadExecutor();
        } else {
            httpThreadPool = Executors.newFixedThreadPool(threadCount);
        }

        this.tasks = new ConcurrentHashMap<Integer, PKGameHttpEngineTask>();
    }

    public void shutdown() {
        if (httpThreadPool != null && !httpThreadPool.isShutdown()) {
            httpThreadPool.shutdown();
            // Dropping the reference makes isShutdown report true and submitTask return -1 from
            // now on.
            httpThreadPool = null;
            PKLog.d(TAG, "Destroy PKGameHttpEngine thread pool");
        }
    }

    public boolean isShutdown() {
        if (httpThreadPool == null) {
            return true;
        }

        return httpThreadPool.isShutdown();
    }

    protected int submitTask(PKGameHttpEngineTask httpEngineTask) {
        if (this.httpThreadPool != null && !httpThreadPool.isShutdown()) {
            int taskId = httpEngineTask.getCurrentTaskId();
            // The task is registered before execute, so cancelTask can find it even if it starts
            // or ends at once.
            tasks.put(taskId, httpEngineTask);
            httpThreadPool.execute(httpEngineTask);

            PKLog.d(TAG, "Submit new task, id: " + taskId);
            return taskId;
        } else {
            // -1 tells the caller that nothing was queued and no id was reserved.
            return -1;
        }
    }

    public void cancelTask(int taskId) {
        PKLog.d(TAG, "Cancel old task, id: " + taskId);
        // Removing first makes a repeat call for the same id a no-op. The interceptor calls this
        // after every outcome, so each finished task leaves the map once.
        PKGameHttpEngineTask oldEngineTask = tasks.remove(taskId);
        if (oldEngineTask != null && !oldEngineTask.isCancelledTask()) {
            oldEngineTask.cancel();
        }
    }

    protected int post(String url, PKGameHttpSignGenerator requestParams,
            PKGameHttpResponseHander responseHander) {
        // A null handler is allowed; the interceptor then only does the map cleanup.
        PKGameHttpResponseInterface internalResponseInterface = responseHander == null
                ? null : responseHander.getHttpResponseInterface();

        PKGameHttpEngineTask httpEngineTask = PKGameHttpEngineTask.createHttpPostEngineTask(url,
                requestParams, new HttpResponseInterceptor(internalResponseInterface));
        return submitTask(httpEngineTask);
    }

    /**
     * Sits between the task and the caller's handler so that each finished task leaves the tasks
     * map before the caller hears of it.
     */
    private class HttpResponseInterceptor implements PKGameHttpResponseInterface {

        private final PKGameHttpResponseInterface internalResponseInterface;

        HttpResponseInterceptor(PKGameHttpResponseInterface responseInterface) {
            this.internalResponseInterface = responseInterface;
        }

        @Override
        public void onSendRequest(int taskId) {
            if (internalResponseInterface != null) {
                internalResponseInterface.onSendRequest(taskId);
            }
        }

        @Override
        public void onResponseSuccess(int taskId, String result) {
            // Without this call, every completed task would stay in the tasks map.
            cancelTask(taskId);
            if (internalResponseInterface != null) {
                internalResponseInterface.onResponseSuccess(taskId, result);
            }
        }

        @Override
        public void onCancel(int taskId) {
            cancelTask(taskId);
            if (internalResponseInterface != null) {
                internalResponseInterface.onCancel(taskId);
            }
        }

        @Override
        public void onException(int taskId, Exception e) {
            cancelTask(taskId);
            if (internalResponseInterface != null) {
                internalResponseInterface.onException(taskId, e);
            }
        }
    }
}
