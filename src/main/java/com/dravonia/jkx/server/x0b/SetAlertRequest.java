/*
 * Sends the full alert list to the server under type 0x0b and content 0x02. After the two id
 * bytes, each AlertInfo is written as five fields joined by ",", with ";" between records. These
 * are the separators AlertParser.parseAlert splits on. The reply is a single byte kept in
 * repResult, after which the listener receives the request.
 */
package com.dravonia.jkx.server.x0b;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.AlertInfo;

import java.util.List;

public class SetAlertRequest extends SessionRequestBase {

    public interface setAlertListener extends RequestBase.OnRequestListener {
        void onSetAlertHandler(SetAlertRequest request);
    }
    
    /**
     * Must be set before the request is generated, because the loop reads its size. An empty list
     * sends only the two id bytes.
     */
    public List<AlertInfo> reqAlertInfos;

    /**
     * Raw result byte from the reply. Its values are not interpreted here.
     */
    public byte repResult;

    public SetAlertRequest(setAlertListener requestListener) {
        super(requestListener);
    }

    @Override
    protected void generateRequest(JkxOutputStream out) {
        out.writeByte(getTypeId());
        out.writeByte(getContentId());

        for(int i=0 ; i<reqAlertInfos.size() ; i++)
        {
            // The separator goes before every record except the first, so two records give
            // "a,b,c,d,e;f,g,h,i,j".
            if (i!=0)
            {
                out.writeString(";");
            }

            AlertInfo item = reqAlertInfos.get(i);
            out.writeGbkString(item.stockId);
            out.writeString(",");
            out.writeGbkString(item.stockName);
            out.writeString(",");
            out.writeGbkString(item.type);
            out.writeString(",");
            out.writeGbkString(item.value);
            out.writeString(",");
            out.writeGbkString(item.state);
        }
    }

    @Override
    public boolean parseResponseData(JkxInputStream bufIn) {
        repResult = bufIn.readByte();
        return true;
    }

    @Override
    public void handleResponseOK() {
        setAlertListener l = (setAlertListener) getRequestListener();
        if (l!=null)
        {
            l.onSetAlertHandler(this);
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
        return 0x02;
    }
}
