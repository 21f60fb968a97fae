/*
 * Runs a socket reader thread that receives framed messages. Each message has a 4-byte length that
 * includes those 4 bytes, followed by a body, and each full body goes to
 * JKXServer.addReceivedData. When the stream ends or an IOException occurs, the thread posts an
 * empty message to mHandler. The handler then calls the listener's onReceiveDataFinished on the
 * handler's thread. cancel() sets a volatile flag that is checked only between frames.
 */
package com.dravonia.jkx.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravonia.jkx.server.utils.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * 接收数据线程
 */
public class ReceiveDataThread extends Thread {

    private final String TAG = "SOCKET";

    private ReceiveDataListener mListener;
    private JKXServer mServer;
    private volatile boolean mIsCancel;
    /**
     * Must be assigned before start(); run() reads from it without a null check.
     */
    public Socket socket;
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so construct on a Looper
     * thread. notifyFinished then runs there, not on this thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            notifyFinished();
            return false;
        }
    });

    public ReceiveDataThread(ReceiveDataListener listener, JKXServer server) {
        this.mListener = listener;
        this.mServer = server;
    }

    public void cancel() {
        mIsCancel = true;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    /**
     * A blocking read is not interrupted by cancel(); the flag is only seen once the current frame
     * finishes.
     */
    @Override
    public void run() {
        byte[] lengthBuffer = new byte[4];
        while (!isCancel()) {
            try {
                int length;
                InputStream socketInputStream = socket.getInputStream();//获得一个输入流，接收服务器发送过来的数据
                int readSize = 0;
                // read may return fewer bytes than asked for, so this loop continues until all
                // four length bytes have arrived.
                while (true) {
                    length = socketInputStream.read(lengthBuffer, readSize, 4 - readSize);/*每次读取流的长度*/
                    if (length == -1) {
                        Log.i(TAG, "READ FAIL");
                        mHandler.sendEmptyMessage(0);
                        return;
                    }

                    readSize += length;

                    if (readSize == 4) {
                        break;
                    }
                }

                readSize = 0;
                length = ByteUtil.byte2Int(lengthBuffer);
                // Lengths over 10 MiB or at most 4 are logged and skipped. No body is read for
                // them, so the next four bytes are taken as a new length.
                final int HEADER_LENGTH_MAX_BUFFER = 1024 * 1024 * 10;
                if (length > HEADER_LENGTH_MAX_BUFFER) {
                    Log.w(TAG, "Header length is too much! len = " + length);
                    Log.w(TAG, String.format("Header Buffer[0-3]=%02x %02x %02x %02x", lengthBuffer[0], lengthBuffer[1], lengthBuffer[2], lengthBuffer[3]));
                    continue;
                }

                if (length <= 4) {
                    Log.w(TAG, "Header length is too little! len = " + length);
                    Log.w(TAG, String.format("Header Buffer[0-3]=%02x %02x %02x %02x", lengthBuffer[0], lengthBuffer[1], lengthBuffer[2], lengthBuffer[3]));
                    continue;
                }

                // The length counts its own 4 bytes, so a header value of 10 means a 6-byte body.
                byte[] dataBuffer = new byte[length - 4];
                while (true) {
                    length = socketInputStream.read(dataBuffer, readSize, dataBuffer.length - readSize);/*每次读取流的长度*/
                    if (length == -1) {
                        Log.i(TAG, "READ FAIL");
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    readSize = readSize + length;

                    if (readSize == dataBuffer.length) {
                        break;
                    }
                }

                // Frames whose type byte is 0x05 or 0x03 are passed on without being logged.
                if (dataBuffer[0] != 0x05 && dataBuffer[0] != 0x03) {
                    // A one-byte body has no content id; addReceivedData reads it as 0 too.
                    Log.i(TAG, "Recv typeId=" + dataBuffer[0] + " contentId=" + (dataBuffer.length > 1 ? dataBuffer[1] : 0));
                }
                mServer.addReceivedData(dataBuffer);
            } catch (IOException e) {
                e.printStackTrace();

                mIsCancel = true;
            }
        }

        // Reached after an IOException set mIsCancel, or after cancel() was called between frames.
        mHandler.sendEmptyMessage(0);
    }

    protected void notifyFinished() {
        if (mListener != null) {
            mListener.onReceiveDataFinished(this);
        }
    }

    /**
     * Receives the finish callback on the thread whose Looper mHandler uses.
     */
    public static interface ReceiveDataListener extends RequestBase.OnRequestListener {
        public void onReceiveDataFinished(ReceiveDataThread thread);
    }
}
