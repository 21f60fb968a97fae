/*
 * Sends a realm and phone number under type id 1, content id 1, and reads back the echoed pair
 * followed by an 8-byte server nonce into repNonce. Mismatched echoes are only logged, so parsing
 * always reports success, and handleResponseOK then passes this object to the listener.
 */
package com.dravonia.jkx.server.x01;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

/**
 * init request.
 */
public class InitRequest extends SessionRequestBase {

    public interface InitRequestListener extends RequestBase.OnRequestListener {
        /**
         * called when initialization succeeds.
         * @param initRequest The InitRequest object.
         */
        void onInitSuccess(InitRequest initRequest);
    }
    
    public InitRequest(InitRequestListener listener) {
        super(listener);
    }

    /**
     * realm
     */
    public String reqRealm;
    /**
     * phone number
     */
    public String reqPhoneNumber;

    @Override
    protected void generateRequest(JkxOutputStream jos) {
        // A zero byte is written between realm and phone number; no separator follows the last
        // field.
        jos.writeByte(getTypeId());
        jos.writeByte(getContentId());
        jos.writeString(reqRealm);
        jos.writeByte((byte)0);
        jos.writeString(reqPhoneNumber);
    }

    @Override
    public boolean parseResponseData(JkxInputStream jis) {
        String strRealm = jis.readString();
        if (!strRealm.equals(reqRealm)) {
            Log.i(getClass().toString(), "Realm is not same!");
        }
        String strPhoneNumber = jis.readString();
        if (!strPhoneNumber.equals(reqPhoneNumber)) {
            Log.i(getClass().toString(), "PhoneNumber is not same!");
        }
        // Exactly eight bytes are read after the echoed strings; each parse replaces repNonce with
        // a new array.
        repNonce = jis.readBytes(8);
        return true;
    }

    @Override
    public void handleResponseOK() {
        // The cast matches the listener type the constructor accepts; with no listener nothing is
        // called.
        InitRequestListener initRequestListener = (InitRequestListener)getRequestListener();
        if (null != initRequestListener) {
            initRequestListener.onInitSuccess(this);;
        }
    }
    
    @Override
    public boolean expectResponse() {
        return true;
    }
    
    @Override
    public byte getContentId() {
        return 1;
    }
    
    @Override
    public byte getTypeId() {
        return 1;
    }

    /**
     * initialize response server nonce
     */
    public byte[] repNonce;
}
