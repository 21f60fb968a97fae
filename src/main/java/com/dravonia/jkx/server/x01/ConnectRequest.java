/*
 * Connects a socket to reqHostName and reqPort with a 10-second timeout, then reports on the main
 * thread. On success repSocket is set and onConnected gets this request. On failure errorCode
 * becomes -1, with a message, and handleRequestError runs.
 */
package com.dravonia.jkx.server.x01;

import com.dravonia.jkx.server.RequestBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the socket on RequestManager's worker; the result reaches the listener on the main thread.
 */
public class ConnectRequest extends RequestBase {

    public interface ConnectRequestListener extends RequestBase.OnRequestListener {
        void onConnected(ConnectRequest request);
    }

    public String reqHostName;
    public int reqPort;
    public Socket repSocket;

    public ConnectRequest(ConnectRequestListener listener) {
        super(listener);
    }

    @Override
    protected void execute() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(reqHostName, reqPort), 10 * 1000);
            // repSocket is set only after connect returns, so the null check on the main thread
            // tells success from failure.
            repSocket = socket;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed connect leaves the socket unusable; closing it frees its descriptor, and a
            // failed close is ignored.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            errorCode = -1;
            errorString = "连接服务器失败";
        }

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                ConnectRequestListener listener = (ConnectRequestListener) getRequestListener();
                if (repSocket == null) {
                    handleRequestError();
                } else if (listener != null) {
                    listener.onConnected(ConnectRequest.this);
                }
            }
        });
    }
}
