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
    public interface ChangePassRequestListener extends RequestBase.OnRequestListener {
        /**
         * called when the password change response is received.
         * @param smsRequest ChangePassRequest object
         */
        void onPassChanged(ChangePassRequest smsRequest);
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
    protected void gererateRequest(JkxOutputStream jos) {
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
    public boolean parseResponseData(JkxInputStream jos) {
        String strRealm = jos.readString();
        if (!strRealm.equals(reqRealm)) {
            Log.i(getClass().toString(), "Realm is not same!");
        }
        String strPhoneNumber = jos.readString();
        if (!strPhoneNumber.equals(reqPhoneNumber)) {
            Log.i(getClass().toString(), "UserName is not same!");
        }
        String strSmsCode = jos.readString();
        if (!strSmsCode.equals(reqSmsCode)) {
            Log.i(getClass().toString(), "SmsCode is not same!");
        }
        String strNewPass = jos.readString();
        if (!strNewPass.equals(reqNewPass)) {
            Log.i(getClass().toString(), "NewPass is not same!");
        }
        repResult = jos.readByte();
        return true;
    }

    @Override
    public void handleResponseOK() {
        ChangePassRequestListener ischangePassListener = (ChangePassRequestListener) getRequestListener();
        if(null != ischangePassListener)
        ischangePassListener.onPassChanged(this);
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
