package cn.jpush.android.api;

import java.util.Set;

/**
 * STAND-IN, not the JPush SDK: only the callback the app implements (see JPushInterface).
 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
