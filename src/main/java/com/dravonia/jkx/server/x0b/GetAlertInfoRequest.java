/*
 * Asks the server for the stored alert list, using type 0x0b and content 0x01. The request body is
 * only those two bytes. AlertParser.parseAlert turns the reply into repAlertInfoList, and
 * handleResponseOK then passes the whole request to the listener.
 */
package com.dravonia.jkx.server.x0b;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.AlertInfo;

import java.util.List;

public class GetAlertInfoRequest extends SessionRequestBase {

    public interface GetAlertInfoRequestListener extends RequestBase.OnRequestListener {
        void onAlertReceived(GetAlertInfoRequest request);
    }

    /**
     * Null until a reply has been parsed. It holds only well-formed five-field records.
     */
    public List<AlertInfo> repAlertInfoList;

    public GetAlertInfoRequest(GetAlertInfoRequestListener listener) {
        super(listener);
    }

    @Override
    protected void generateRequest(JkxOutputStream out) {
        out.writeByte(getTypeId());
        out.writeByte(getContentId());
    }

    @Override
    public boolean parseResponseData(JkxInputStream bufIn) {
        repAlertInfoList = AlertParser.parseAlert(bufIn);
        // Always reports success. Malformed records are dropped by the parser instead of failing
        // the request.
        return true;
    }

    @Override
    public void handleResponseOK() {
        // The cast matches the constructor, which accepts only a GetAlertInfoRequestListener.
        GetAlertInfoRequestListener l = (GetAlertInfoRequestListener)getRequestListener();
        if (l!=null)
        {
            l.onAlertReceived(this);
        }
    }

    @Override
    public boolean expectResponse() {
        return true;
    }

    @Override
    public byte getTypeId() {
        return 0x0b;
    }

    @Override
    public byte getContentId() {
        return 0x01;
    }
}
