/*
 * Registers a user under type id 1, content id 3: realm and phone number go out through the plain
 * string writer while company and user name use the GBK writer, and the response echoes all four
 * with the same encodings before one result byte lands in repResult. Echo mismatches are only
 * logged, so parsing always reports success, and handleResponseOK then passes this object to the
 * listener.
 */
package com.dravonia.jkx.server.x01;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

/**
 * register request.
 */
public class RegisterRequest extends SessionRequestBase {

    public interface RegisterRequestListener extends RequestBase.OnRequestListener {
        /**
         * called when the register response is received.
         * @param registerRequest The RegisterRequest object.
         */
        void onRegistered(RegisterRequest registerRequest);
    }
    
    public RegisterRequest(RegisterRequestListener listener) {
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
     * company name, GBK
     */
    public String reqCompany;
    /**
     * user name, GBK
     */
    public String reqUserName;

    @Override
    protected void generateRequest(JkxOutputStream jos) {
        jos.writeByte(getTypeId());
        jos.writeByte(getContentId());
        jos.writeString(reqRealm);
        jos.writeByte((byte)0);
        jos.writeString(reqPhoneNumber);
        jos.writeByte((byte)0);
        // Company and user name go through the GBK writer, unlike the first two fields, and
        // parseResponseData reads them back with readGbkString so each echo is compared in the
        // same encoding it was sent in.
        jos.writeGbkString(reqCompany);
        jos.writeByte((byte)0);
        jos.writeGbkString(reqUserName);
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
        String strCompany = jis.readGbkString();
        if (!strCompany.equals(reqCompany)) {
            Log.i(getClass().toString(), "Company is not same!");
        }
        String strUserName = jis.readGbkString();
        if (!strUserName.equals(reqUserName)) {
            Log.i(getClass().toString(), "UserName is not same!");
        }
        // The result byte follows all four echoes, so every string must be read first, even one
        // that does not match.
        repResult = jis.readByte();
        return true;
    }

    @Override
    public void handleResponseOK() {
        // The cast matches the listener type the constructor accepts; a null listener skips the
        // callback.
        RegisterRequestListener registerRequestListener = (RegisterRequestListener)getRequestListener();
        if (null != registerRequestListener) {
        	registerRequestListener.onRegistered(this);;
        }
    }
    
    @Override
    public boolean expectResponse() {
        return true;
    }
    
    @Override
    public byte getContentId() {
        return 3;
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
