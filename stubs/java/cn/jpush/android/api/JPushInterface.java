package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * STAND-IN, not the JPush SDK: JPush is a push service that no package registry serves. This holds
 * only the member the app calls, and does nothing: no alias is set, the callback is never called,
 * and no push ever arrives (MyJpushReceiver stays idle).
 */
public class JPushInterface {

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
    }
}
