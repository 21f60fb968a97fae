package com.dravonia.jkx.server;

/**
 * A request sent over the connection as one frame: a 4-byte little-endian length that counts itself,
 * then the bytes generateRequest writes (type id and content id first).
 */
public abstract class SessionRequestBase extends RequestBase {

    public SessionRequestBase(OnRequestListener listener) {
        super(listener);
    }

    protected abstract void generateRequest(JkxOutputStream os);

    public abstract boolean parseResponseData(JkxInputStream in);

    public abstract boolean expectResponse();

    public abstract byte getTypeId();

    public abstract byte getContentId();

    public void handleResponseOK() {
    }

    @Override
    protected void execute() {
        JkxOutputStream os = new JkxOutputStream();
        generateRequest(os);
        byte[] body = os.toArrayBytes();
        int length = body.length + 4;
        byte[] frame = new byte[length];
        frame[0] = (byte) length;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) (length >> 16);
        frame[3] = (byte) (length >> 24);
        System.arraycopy(body, 0, frame, 4, body.length);

        if (!mServer.writeSocketData(frame)) {
            errorCode = -1;
            errorString = "网络连接已断开";
            // a request that never went out must not take a later reply
            cancel();
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleRequestError();
                }
            });
        }
    }
}
