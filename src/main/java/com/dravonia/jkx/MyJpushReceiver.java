/*
 * Handles JPush broadcasts. For received custom messages and notifications, it merges the bundle's
 * alert, message text and JSON extras into a MsgInfo kept in a static map keyed by message id, and
 * saves that entry to MsgTable once enough fields are present. When the user opens a notification,
 * the matching entry is marked read if it has a row id, and the detail screen opens for that id.
 * The entry is then dropped from the map. Other actions are only logged.
 */
package com.dravonia.jkx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.main.other.MsgDetailActivity;
import com.dravonia.jkx.main.other.bean.MsgInfo;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {
    /**
     * Static so partly filled messages persist across broadcasts in the same process; entries
     * leave the map only when their notification is opened.
     */
    private static HashMap<String, MsgInfo> pushMsgInfos = new HashMap<String, MsgInfo>() ;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every extra is logged, whatever the action.
        Set<String> keySet = bundle.keySet();
        //例打印extra
        for (String key : keySet) {
            Log.d("MyJpushReceiver", "Key=" + key + ", content=" + bundle.get(key));
        }
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
           Log.d("MyJpushReceiver", "JPush 用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("MyJpushReceiver", "接受到推送下来的自定义消息");
            initMsgInfo(bundle) ;
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("MyJpushReceiver", "接受到推送下来的通知");
            initMsgInfo(bundle) ;
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("MyJpushReceiver", "用户点击打开了通知");
            String msgId = bundle.getString("cn.jpush.android.MSG_ID") ;
            MsgInfo msgInfo = pushMsgInfos.get(msgId);
            if(msgInfo!=null) {
                // An _id of -1 skips the read update but still opens the detail screen with that
                // id.
                if(msgInfo._id!=-1) {
                    MsgTable msgTable = new MsgTable();
                    msgTable.setRead(msgInfo._id);
                }
                context.startActivity(MsgDetailActivity.getGotoIntent(context,msgInfo._id));
                // After removal, a second open of the same notification finds no entry and does
                // nothing.
                pushMsgInfos.remove(msgId);
            }
        } else {
            Log.d("MyJpushReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    public void initMsgInfo(Bundle bundle){
        String id = bundle.getString("cn.jpush.android.MSG_ID");

        // Broadcasts that share a message id all fill in the same MsgInfo rather than replacing
        // it, so fields from earlier broadcasts are kept.
        if(pushMsgInfos.get(id)==null){
            pushMsgInfos.put(id,new MsgInfo());
        }

        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.EXTRA")) {
                String extraJson = bundle.getString("cn.jpush.android.EXTRA") ;
                try {
                    // If the EXTRA string fails to parse, the exception is swallowed; fields
                    // already set stay, and the alert and message text are still applied.
                    JSONObject extraObject = new JSONObject(extraJson);
                    if(extraObject.has("type")){
                        pushMsgInfos.get(id).type = extraObject.optString("type");
                    }
                    else if(pushMsgInfos.get(id).type==null){
                        pushMsgInfos.get(id).type = "星云财经";
                    }

                    if(extraObject.has("key1")){
                        pushMsgInfos.get(id).key1 = extraObject.optString("key1");
                    }
                    if(extraObject.has("key2")){
                        pushMsgInfos.get(id).key2 = extraObject.optString("key2");
                    }
                    if(extraObject.has("key3")){
                        pushMsgInfos.get(id).key3 = extraObject.optString("key3");
                    }
                } catch (Exception e) {
                }
            }
            else if (key.equals("cn.jpush.android.ALERT")) {
                pushMsgInfos.get(id).title = bundle.getString(key);
            }
            else if (key.equals("cn.jpush.android.MESSAGE")) {
               pushMsgInfos.get(id).content = bundle.getString(key) ;
            }
        }

        // The message is saved once, when title, content, key1 and key2 are first all present. The
        // returned row id is kept for marking it read later.
        if(pushMsgInfos.get(id)._id==0 &&
            pushMsgInfos.get(id).title!=null &&
            pushMsgInfos.get(id).content!=null &&
                pushMsgInfos.get(id).key1!=null &&
                pushMsgInfos.get(id).key2!=null ){
            MsgTable dbTable = new MsgTable();
            long new_id = dbTable.insert(pushMsgInfos.get(id)) ;
            // The long row id from insert is narrowed to int and stored; NOTIFICATION_OPENED later
            // passes it to setRead and the detail screen.
            pushMsgInfos.get(id)._id = (int) new_id;
        }
    }
}
