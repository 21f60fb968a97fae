/*
 * Base listener with empty login and disconnect handlers whose connect handler unregisters it, so
 * subclasses that call super hear only the first connect.
 */
package com.dravonia.jkx.common;

import com.dravonia.jkx.server.JKXServer;

/**
 * 用   途： JkxServer监听器简单实现
 */
public abstract class SimpleJkxServerListener implements JKXServer.JKXServerListener {
    @Override
    public void onServerConnected(JKXServer jkxServer) {
        // 连接成功后移除自身监听
        jkxServer.removeServerListener(this);
    }

    @Override
    public void onServerLogin(JKXServer jkxServer, int errorCode, String nonce) {

    }

    @Override
    public void onServerDisconnected(JKXServer jkxServer) {

    }
}
