/*
 * Single shared client that owns one socket to the quote server and routes its traffic.
 * connectToServer sends a ConnectRequest, and onConnected stores the socket and starts a
 * ReceiveDataThread, which feeds received frames to addReceivedData. A frame whose first two bytes
 * match a waiting session request is parsed as that request's reply. Any other frame goes to the
 * notification listeners registered under type * 0x10000 + content. Both paths post to a
 * main-looper Handler, so callbacks run on the main thread. login sends an InitRequest and then a
 * LoginRequest, and a successful login starts a heartbeat that disconnects if unanswered for 10
 * seconds.
 */
package com.dravonia.jkx.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.dravonia.jkx.server.x01.ConnectRequest;
import com.dravonia.jkx.server.x01.InitRequest;
import com.dravonia.jkx.server.x01.LoginRequest;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JKXServer implements InitRequest.InitRequestListener, ConnectRequest.ConnectRequestListener,
        LoginRequest.LoginRequestListener, Handler.Callback, ReceiveDataThread.ReceiveDataListener,
        HeartBeatRequest.HeartBeatRequestListener {

    /**
     * These callbacks are invoked on a copy of the list, so a listener may remove itself during
     * the call.
     */
    public interface JKXServerListener {
        public void onServerConnected(JKXServer server);

        public void onServerDisconnected(JKXServer server);

        public void onServerLogin(JKXServer server, int loginCode, String text);
    }

    public interface JKXNotificationListener {
        public void onDataReceived(JkxInputStream data);
    }

    /**
     * What codes for mHandler messages; handleMessage branches on them.
     */
    private static final int MSG_RESULT = 1;
    private static final int MSG_HEARTBEAT = 2;
    private static final int MSG_NOTIFICATION = 3;
    private static final int MSG_HEARTBEAT_IS_SEND = 4;
    private static JKXServer gInst = null;
    private Socket mSocket = null;
    private List<JKXServerListener> mListenerList = new ArrayList<JKXServerListener>();
    /**
     * Keyed by typeId * 0x10000 + contentId; for example, type 3 with content 6 gives 196614.
     * Lists are never removed from the map, only emptied.
     */
    private SparseArray<List<JKXNotificationListener>> mNotificationMap = new SparseArray<List<JKXNotificationListener>>();
    private boolean mIsConnected = false;
    private ReceiveDataThread mReceiveThread;
    private RequestManager mRequestManager = new RequestManager(this);
    /**
     * Sent with each heartbeat and incremented on each heartbeat reply.
     */
    private int mHeartbeatIndex = 0;

    public static JKXServer instance() {
        if (gInst == null) {
            gInst = new JKXServer();
        }

        return gInst;
    }

    /**
     * Session requests waiting for a reply, guarded by synchronized(this). Each incoming frame
     * takes at most one of them, the first in list order that matches.
     */
    private List<SessionRequestBase> mResponseList = new ArrayList<>();

    /**
     * Runs handleMessage on the main thread whichever thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    public void addServerListener(JKXServerListener listener) {
        // Removing before adding keeps a single entry and moves it to the end.
        mListenerList.remove(listener);
        mListenerList.add(listener);
    }

    public void removeServerListener(JKXServerListener listener) {
        mListenerList.remove(listener);
    }

    public void addServerNotification(byte typeId, byte contentId, JKXNotificationListener listener) {
        // Same key formula as addReceivedData and handleMessage, so the two must stay in step.
        int notificationId = typeId * 0x10000 + contentId;
        List<JKXNotificationListener> listenerList = mNotificationMap.get(notificationId);
        if (listenerList == null) {
            listenerList = new ArrayList<JKXNotificationListener>();
            mNotificationMap.put(notificationId, listenerList);
        }

        listenerList.remove(listener);
        listenerList.add(listener);
    }

    public void removeServerNotification(byte typeId, byte contentId, JKXNotificationListener listener) {
        int notificationId = typeId * 0x10000 + contentId;
        List<JKXNotificationListener> listenerList = mNotificationMap.get(notificationId);
        if (listenerList == null) {
            return;
        }
        listenerList.remove(listener);

    }

    /**
     * Empties every notification list except entries equal to listener, and a null listener
     * empties them all. Empty lists stay in the map, so matching frames are still posted but reach
     * no one.
     */
    public void removeAllServerNotificationWithout(JKXNotificationListener listener) {
        for (int i = 0; i < mNotificationMap.size(); ++i) {
            List<JKXNotificationListener> listenerList = mNotificationMap.get(mNotificationMap.keyAt(i));

            if (listener != null) {
                for (Iterator<JKXNotificationListener> iterator = listenerList.iterator(); iterator.hasNext(); ) {
                    JKXNotificationListener item = iterator.next();
                    if (!item.equals(listener)) {
                        iterator.remove();
                    }
                }
            } else {
                listenerList.clear();
            }
        }
    }

    public void removeAllServerListenerWithout(JKXServerListener listener) {
        for (int i = 0; i < mListenerList.size(); ++i) {
            // Keeps only entries equal to listener, so passing null removes all of them.
            for (Iterator<JKXServerListener> iterator = mListenerList.iterator(); iterator.hasNext(); ) {
                JKXServerListener item = iterator.next();
                if (!item.equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    public synchronized void removeAllRequest() {
        // Any later reply to a dropped request is no longer matched and is treated as a
        // notification.
        mResponseList.clear();

    }

    public void removeRequest(RequestBase.OnRequestListener listener) {
        mRequestManager.removeHandler(listener);
    }

    public boolean connectToServer(String hostName, int port) {
        // When already connected, returns true without touching the socket. Otherwise true only
        // means the ConnectRequest was sent; the outcome arrives through onConnected or
        // onRequestError.
        if (mIsConnected) {
            return true;
        }

        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // begin connect
        ConnectRequest connectRequest = new ConnectRequest(this);
        connectRequest.reqHostName = hostName;
        connectRequest.reqPort = port;
        sendRequest(connectRequest);
        return true;
    }

    public boolean login(String userName, String password, String realm) {
        // need connected first
        if (!mIsConnected) {
            return false;
        }

        // login
        InitRequest initRequest = new InitRequest(this);
        initRequest.reqPhoneNumber = userName;
        initRequest.reqRealm = realm;

        LoginRequest loginRequest = new LoginRequest(this);
        loginRequest.reqUserName = userName;
        loginRequest.reqPassword = password;
        loginRequest.reqRealm = realm;
        initRequest.setExtra(loginRequest);
        sendRequest(initRequest);
        return true;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void disconnect() {
        // disconnect notification first
        if (mListenerList != null) {
            for (JKXServerListener listener : new ArrayList<>(mListenerList)) {
                listener.onServerDisconnected(this);
            }
        }

        if (!isConnected()) {
            return;
        }

        mIsConnected = false;
        // Drops pending heartbeat and timeout messages as well as any queued results and
        // notifications not yet handled.
        mHandler.removeCallbacksAndMessages(null);

        if (mReceiveThread != null) {
            // After this, mReceiveThread is null, so the old thread's onReceiveDataFinished no
            // longer matches and is ignored.
            mReceiveThread.cancel();
            mReceiveThread = null;
        }

        // disconnect socket
        synchronized (this) {

            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mSocket = null;
        }
    }

    public boolean sendRequest(RequestBase request) {
        request.setJkxServer(this);

        // Only session requests that expect a response are queued for matching, before the
        // request goes out, so a fast reply always finds it.
        if (request instanceof SessionRequestBase) {
            final SessionRequestBase sessionRequest = (SessionRequestBase) request;
            if (sessionRequest.expectResponse()) {
                // we need response, add to wait list
                addWaitingResponseRequest(sessionRequest);
            }
        }
        mRequestManager.sendRequest(request);

        return true;
    }

    // socket writes are synchronized on this server

    public boolean writeSocketData(byte[] buffer) {
        synchronized (this) {
            // Checked under the lock, since disconnect() clears the socket under it.
            if (mSocket == null) {
                return false;
            }

            try {

                // Bytes 4 and 5 of the frame are logged as typeId and contentId, so buffer must
                // hold at least 6 bytes. Frames with byte 4 equal to 5 are not logged.
                if (buffer[4] != 5) {
                    Log.i("SOCKET", "Send typeId=" + buffer[4] + " contentId=" + buffer[5]);
                }

                // Writing under the lock keeps writes from different threads from interleaving,
                // and keeps disconnect from closing the socket during a write.
                mSocket.getOutputStream().write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public void addReceivedData(final byte[] buffer) {
        // Runs on the receiving thread, and the frame's first two bytes are the main type and
        // subtype.
        final JkxInputStream stream = new JkxInputStream(buffer);
        byte mainType = stream.readByte();
        byte subType = stream.readByte();

        // synchronized check need handle response in list
        SessionRequestBase request = null;
        synchronized (this) {
            for (int i = 0; i < mResponseList.size(); ++i) {
                SessionRequestBase tmp = mResponseList.get(i);
                // Cancelled requests are skipped. A match is removed, so a second frame of the
                // same type goes to the next waiting request or to notifications.
                if (tmp.isCancel() || tmp.getTypeId() != mainType || tmp.getContentId() != subType) {
                    continue;
                }

                // we found the request need handle, remove it and continue
                request = tmp;
                mResponseList.remove(tmp);
                break;
            }
        }

        // no synchronized handle protocol
        if (request != null) {
            // this is response
            Message msg = mHandler.obtainMessage(MSG_RESULT);
            // The reply is parsed here on the receiving thread, and only the success flag and the
            // request go through the handler.
            msg.arg1 = request.parseResponseData(stream) ? 1 : 0;
            msg.arg2 = mainType * 0x10000 + subType;
            msg.obj = request;
            msg.sendToTarget();
        } else {
            // this is notification
            int id = mainType * 0x10000 + subType;
            List<JKXNotificationListener> listenerList = mNotificationMap.get(id);
            // Posted only if a list exists now; the list is looked up again when the message runs
            // on the main thread.
            if (listenerList != null) {
                Message msg = mHandler.obtainMessage(MSG_NOTIFICATION);
                msg.arg1 = id;
                msg.obj = stream;
                msg.sendToTarget();
            }
        }

    }

    public void addWaitingResponseRequest(SessionRequestBase request) {
        // synchronize to handle request list
        synchronized (this) {
            // Removing before adding keeps the request queued once. Cancelled ones are dropped on
            // each add, so the list does not grow with them.
            mResponseList.remove(request);
            mResponseList.add(request);

            // drop cancelled requests
            for (Iterator<SessionRequestBase> iter = mResponseList.iterator(); iter.hasNext(); ) {
                SessionRequestBase item = iter.next();
                if (item.isCancel()) {
                    iter.remove();
                }
            }
        }
    }

    // UI thread handles message
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_RESULT) {
            final boolean result = msg.arg1 == 1 ? true : false;

            SessionRequestBase request = (SessionRequestBase) msg.obj;
            if (result) {
                request.handleResponseOK();
            } else {

                // for example, while error code is -1, socket is closed,
                // we should cancel current connection
                if (request.errorCode == -1) {
                    // disconnect runs before handleRequestError, so the request's error callback
                    // already sees the server disconnected.
                    disconnect();
                }

                request.handleRequestError();
            }
        } else if (msg.what == MSG_HEARTBEAT) {
            HeartBeatRequest heartBeatRequest = new HeartBeatRequest(this);
            heartBeatRequest.reqHeartBeatIndex = mHeartbeatIndex;
            sendRequest(heartBeatRequest);
            // Queues a 10-second timeout for each heartbeat; onHeartBeated cancels it when the
            // reply comes.
            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT_IS_SEND, 10 * 1000);
        } else if (msg.what == MSG_NOTIFICATION) {
            int id = msg.arg1;
            JkxInputStream stream = (JkxInputStream) msg.obj;

            List<JKXNotificationListener> listenerList = mNotificationMap.get(id);

            if (listenerList == null) {
                return false;
            }

            for (int i = 0; i < listenerList.size(); ++i) {
                // Each listener gets the same stream rewound and moved past the two type bytes, so
                // each one reads the payload from its start.
                stream.rewind();
                stream.skip(2);
                listenerList.get(i).onDataReceived(stream);
            }

        } else if (msg.what == MSG_HEARTBEAT_IS_SEND) {
            Log.i("SOCKET", "heart beat request not responce for 10 seconds ");
            disconnect();

        }
        // Every branch returns false.
        return false;
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Failures of requests created with this server as listener are reported to each server
        // listener as login code -1 with empty text.
        for (JKXServerListener listener : new ArrayList<>(mListenerList)) {
            if (mReceiveThread != null) {
                mReceiveThread.cancel();
                mReceiveThread = null;
            }
            listener.onServerLogin(this, -1, "");
        }
    }

    @Override
    public void onConnected(ConnectRequest request) {
        // The socket is stored and the receive thread started before listeners are notified, so
        // they can send requests right away.
        mSocket = request.repSocket;
        mIsConnected = true;
        mReceiveThread = new ReceiveDataThread(this, this);
        mReceiveThread.socket = mSocket;
        mReceiveThread.start();

        for (JKXServerListener listener : new ArrayList<>(mListenerList)) {
            listener.onServerConnected(this);
        }
    }

    @Override
    public void onInitSuccess(InitRequest request) {
        LoginRequest loginRequest = (LoginRequest) request.getExtra();
        loginRequest.reqNonce = request.repNonce;
        sendRequest(loginRequest);
    }

    @Override
    public void onLogin(LoginRequest request) {
        if (request.repLoginCode == 0) {
            // Only login code 0 starts the heartbeat, 10 seconds later.
            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 10 * 1000);
        }
        for (JKXServerListener listener : new ArrayList<>(mListenerList)) {
            // The text passed on is the nonce bytes turned into a String.
            listener.onServerLogin(this, request.repLoginCode, new String(request.reqNonce));
        }
    }

    @Override
    public void onReceiveDataFinished(ReceiveDataThread thread) {
        // When the current receive thread ends, the server disconnects; an old one is ignored.
        if (thread == mReceiveThread) disconnect();
    }

    @Override
    public void onHeartBeated(HeartBeatRequest request) {
        // Each reply cancels the pending timeout and schedules the next heartbeat 10 seconds
        // later, so heartbeats follow replies rather than a fixed clock.
        mHeartbeatIndex++;
        mHandler.removeMessages(MSG_HEARTBEAT_IS_SEND);

        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 10 * 1000);
    }

}
