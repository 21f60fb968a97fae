package com.dravonia.jkx.server;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs requests one after another, in the order sent, on one worker thread off the main thread.
 */
public class RequestManager implements Runnable {

    private final LinkedBlockingQueue<RequestBase> mQueue = new LinkedBlockingQueue<RequestBase>();
    private Thread mThread;

    public RequestManager(JKXServer server) {
    }

    public synchronized void sendRequest(RequestBase request) {
        mQueue.add(request);
        if (mThread == null) {
            mThread = new Thread(this, "RequestManager");
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    /**
     * Drops the listener's requests that are not sent yet.
     */
    public void removeHandler(RequestBase.OnRequestListener listener) {
        for (Iterator<RequestBase> iterator = mQueue.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getRequestListener() == listener) {
                iterator.remove();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            RequestBase request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (!request.isCancel()) {
                request.execute();
            }
        }
    }
}
