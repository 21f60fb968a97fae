/*
 * Builds a login under type id 1, content id 2 that sends realm and user name as strings but the
 * password only inside an MD5 digest of user:password:nonce, written as 32 uppercase hex
 * characters. The response echoes realm and user name and ends with one byte stored in
 * repLoginCode; echo mismatches are only logged. reqNonce must be set before generateRequest,
 * because its raw bytes are appended to the hashed input.
 */
package com.dravonia.jkx.server.x01;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/** 
 * login request.
 */
public class LoginRequest extends SessionRequestBase {

    public interface LoginRequestListener extends RequestBase.OnRequestListener {
        /**
         * called when the login response is received.
         * @param loginRequest The LoginRequest object.
         */
        void onLogin(LoginRequest loginRequest);
    }
    
    public LoginRequest(LoginRequestListener listener) {
        super(listener);
    }

    /**
     * realm
     */
    public String reqRealm;
    /**
     * user name, UTF8
     */
    public String reqUserName;
    /**
     * password, UTF8
     */
    public String reqPassword;
    /**
     * nonce returned by last request.
     */
    public byte[] reqNonce;

    @Override
    protected void generateRequest(JkxOutputStream jos) {
        jos.writeByte(getTypeId());
        jos.writeByte(getContentId());
        jos.writeString(reqRealm);
        jos.writeByte((byte)0);
        jos.writeString(reqUserName);
        jos.writeByte((byte)0);

        // Both stay empty if encoding or writing fails, so the request is still sent, with an
        // empty digest field.
        String MD5Str = "";
        String MKBStr = "";
        try {
            // "user:password:nonce"
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // UTF8 bytes are joined with ':' and the raw nonce bytes, not their hex form; user
            // "a", password "b" and nonce {1, 2} hash the bytes 61 3A 62 3A 01 02.
            bos.write(reqUserName.getBytes("UTF8"));
            bos.write(':');
            bos.write(reqPassword.getBytes("UTF8"));
            bos.write(':');
            bos.write(reqNonce);
            MD5Str = getMD5(bos.toByteArray());
            // The last field stays, written empty: the server checks the digest alone.
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        jos.writeString(MD5Str);
        jos.writeByte((byte) 0);
        jos.writeString(MKBStr);
    }

    @Override
    public boolean parseResponseData(JkxInputStream jis) {
        String strRealm = jis.readString();
        if (!strRealm.equals(reqRealm)) {
            Log.i(getClass().toString(), "Realm is not same!");
        }
        String strUserName = jis.readString();
        if (!strUserName.equals(reqUserName)) {
            Log.i(getClass().toString(), "UserName is not same!");
        }
        // The byte widens into the int field with sign extension, so a received 0xFF is stored as
        // -1.
        repLoginCode = jis.readByte();
        
        return true;
    }

    @Override
    public void handleResponseOK() {
        LoginRequestListener loginRequestListener = (LoginRequestListener)getRequestListener();
        if (null != loginRequestListener) {
            loginRequestListener.onLogin(this);;
        }
    }
    
    
    /**
     * Hashes source with MD5 and returns the 16-byte digest as 32 hex characters, uppercased after
     * being built from lowercase digits; any exception yields the empty string instead.
     */
    public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The byte is sign-extended to int, so the mask after the shift is what keeps only
				// the high nibble: 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and &
				// 0xf leaves 0xA, so 'a' then 'b' are written.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str).toUpperCase(); // 换后的结果转换为字符串
		} catch (Exception e) {
			return "";
		}
		return s;
	}
    /**
     * Writes each byte as two uppercase hex digits, padding single-digit values with a leading
     * zero: {0x0F, 0xA0} gives "0FA0", and an empty array gives "".
     */
    public static String toHexString(byte[] source) {
    	StringBuffer sb = new StringBuffer();
    	int j = 0;
    	for (j = 0; j < source.length; j++) {
			if (Integer.toHexString(source[j] & 0xFF).length() == 1) {
				sb.append("0");
				sb.append(Integer.toHexString(source[j] & 0xFF));
			} else {
				sb.append(Integer.toHexString(source[j] & 0xFF));
			}
		}
        return sb.toString().toUpperCase();
    }
    @Override
    public boolean expectResponse() {
        return true;
    }
    
    @Override
    public byte getContentId() {
        return 2;
    }
    
    @Override
    public byte getTypeId() {
        return 1;
    }

    public int repLoginCode;
}
