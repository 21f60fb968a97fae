/*
 * Builds and parses the password-change exchange: the caller fills the four req fields,
 * generateRequest writes them after type id 1 and content id 6, and parseResponseData reads back
 * the server's echo of the same four strings followed by one result byte into repResult. Echo
 * mismatches are only logged, so parsing always reports success, and handleResponseOK then hands
 * this object to the listener.
 */
package com.dravonia.jkx.server.x01;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

/**
 * change password request.
 */
public class ChangePassRequest extends SessionRequestBase {
    /**
     * Callback for the caller; onPassChanged receives this request itself, so repResult can be
     * read from it.
     */
    public interface ChangePassRequestListener extends RequestBase.OnRequestListener {
        /**
         * called when the password change response is received.
         * @param changePassRequest ChangePassRequest object
         */
        void onPassChanged(ChangePassRequest changePassRequest);
    }
    
    public ChangePassRequest(ChangePassRequestListener listener) {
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
    /**
     * verify code received from sms
     */
    public String reqSmsCode;
    /**
     * new password 
     */
    public String reqNewPass;
    
    @Override
    protected void generateRequest(JkxOutputStream jos) {
        // The header is the type id byte then the content id byte; the four strings follow in the
        // order parseResponseData expects back, with a zero byte written between each pair and
        // none after the last.
        jos.writeByte(getTypeId());
        jos.writeByte(getContentId());
        jos.writeString(reqRealm);
        jos.writeByte((byte)0);
        jos.writeString(reqPhoneNumber);
        jos.writeByte((byte)0);
        jos.writeString(reqSmsCode);
        jos.writeByte((byte)0);
        jos.writeString(reqNewPass);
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
        String strSmsCode = jis.readString();
        if (!strSmsCode.equals(reqSmsCode)) {
            Log.i(getClass().toString(), "SmsCode is not same!");
        }
        String strNewPass = jis.readString();
        if (!strNewPass.equals(reqNewPass)) {
            Log.i(getClass().toString(), "NewPass is not same!");
        }
        // The result byte comes only after the four echoed strings, so each string must be read
        // even when it differs, or this byte would be taken from the wrong position.
        repResult = jis.readByte();
        return true;
    }

    @Override
    public void handleResponseOK() {
        // The cast matches the listener type the constructor takes and passes to super; a null
        // listener just skips the callback.
        ChangePassRequestListener changePassListener = (ChangePassRequestListener) getRequestListener();
        if(null != changePassListener)
        changePassListener.onPassChanged(this);
    }

    @Override
    public boolean expectResponse() {
        return true;
    }
    
    @Override
    public byte getContentId() {
        return 6;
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
