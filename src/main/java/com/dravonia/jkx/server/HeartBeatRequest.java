/*
 * Builds the heartbeat frame body: type byte 5, content byte 1, then reqHeartBeatIndex as decimal
 * UTF-8 text with no terminator. The request expects a reply but reads nothing from it. When
 * handleResponseOK runs, it passes the request to its HeartBeatRequestListener.
 */
package com.dravonia.jkx.server;

/**
 * Heartbeat 5/1; the server echoes [5][1].
 */
public class HeartBeatRequest extends SessionRequestBase {

    public interface HeartBeatRequestListener extends RequestBase.OnRequestListener {
        void onHeartBeated(HeartBeatRequest request);
    }

    /**
     * Set before the request is sent. For example, 12 is written as the two characters '1' and
     * '2'.
     */
    public int reqHeartBeatIndex;

    public HeartBeatRequest(HeartBeatRequestListener listener) {
        super(listener);
    }

    @Override
    protected void generateRequest(JkxOutputStream os) {
        os.writeByte(getTypeId());
        os.writeByte(getContentId());
        os.writeString(String.valueOf(reqHeartBeatIndex));
    }

    @Override
    public boolean parseResponseData(JkxInputStream in) {
        return true;
    }

    @Override
    public void handleResponseOK() {
        // The cast holds because the only constructor accepts a HeartBeatRequestListener.
        HeartBeatRequestListener listener = (HeartBeatRequestListener) getRequestListener();
        if (listener != null) {
            listener.onHeartBeated(this);
        }
    }

    @Override
    public boolean expectResponse() {
        return true;
    }

    @Override
    public byte getTypeId() {
        return 5;
    }

    @Override
    public byte getContentId() {
        return 1;
    }
}
