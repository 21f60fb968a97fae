/*
 * Sends a realm and phone number under type id 1, content id 4, and reads back the echoed pair
 * plus one result byte into repResult. Mismatched echoes are only logged, so parsing always
 * reports success, and handleResponseOK then passes this object to the listener.
 */
package com.dravonia.jkx.server.x01;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

/**
 * sms code request.
 */
public class SmsCodeRequest extends SessionRequestBase {
    public interface SmsCodeRequestListener extends RequestBase.OnRequestListener {
        /**
         * called when the sms code response is received.
         * @param smsRequest SmsCodeRequest object
         */
        void onSmsCodeSent(SmsCodeRequest smsRequest);
    }
    
    public SmsCodeRequest(SmsCodeRequestListener listener) {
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
        // A zero byte is written between realm and phone number; nothing follows the last field.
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
            Log.i(getClass().toString(), "UserName is not same!");
        }
        // The result byte is read only after both echoed strings, so they are consumed even when
        // they differ.
        repResult = jis.readByte();
        return true;
    }

    @Override
    public void handleResponseOK() {
    	// The cast matches the listener type the constructor accepts; without a listener no
    	// callback happens.
    	SmsCodeRequestListener smsCodeRequestListener = (SmsCodeRequestListener) getRequestListener();
        if(null != smsCodeRequestListener)
        	smsCodeRequestListener.onSmsCodeSent(this);
    }

    @Override
    public boolean expectResponse() {
        return true;
    }
    
    @Override
    public byte getContentId() {
        return 4;
    }
    
    @Override
    public byte getTypeId() {
        return 1;
    }
    
    /**
     * Response result.
     */
    public byte repResult;
}
