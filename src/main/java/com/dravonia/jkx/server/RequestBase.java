/*
 * Base for queued requests. It holds the listener, a cancel flag, an extra object and the error
 * fields, and leaves execute to subclasses. postToMainThread creates one shared main-looper
 * Handler on first use and posts to it, which is how results from the worker thread reach
 * listeners.
 */
package com.dravonia.jkx.server;

import android.os.Handler;
import android.os.Looper;

/**
 * A request RequestManager runs on its worker thread. Results reach the listener on the main thread.
 */
public abstract class RequestBase {

    public interface OnRequestListener {
        void onRequestError(RequestBase request);
    }

    private static Handler gMainHandler;

    /**
     * -1 means the socket is closed (JKXServer then disconnects).
     */
    public int errorCode;
    public String errorString;

    protected JKXServer mServer;
    private OnRequestListener mListener;
    /**
     * volatile because cancel can be called from any thread, while RequestManager's worker thread
     * reads isCancel before it executes the request.
     */
    private volatile boolean mIsCancel;
    private Object mExtra;

    public RequestBase(OnRequestListener listener) {
        mListener = listener;
    }

    public void setJkxServer(JKXServer server) {
        mServer = server;
    }

    public OnRequestListener getRequestListener() {
        return mListener;
    }

    public void cancel() {
        mIsCancel = true;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    /**
     * Does nothing when the request was built without a listener.
     */
    public void handleRequestError() {
        if (mListener != null) {
            mListener.onRequestError(this);
        }
    }

    /**
     * Runs on RequestManager's worker thread.
     */
    protected abstract void execute();

    protected static void postToMainThread(Runnable runnable) {
        // Locking on the class stops two threads from each creating a Handler.
        synchronized (RequestBase.class) {
            if (gMainHandler == null) {
                gMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Posting happens outside the lock. gMainHandler is never null at this point, because the
        // block above sets it once and never clears it.
        gMainHandler.post(runnable);
    }
}
