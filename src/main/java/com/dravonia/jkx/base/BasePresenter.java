/*
 * Base for presenters: the constructor captures the application's shared server connection and the
 * server configuration singleton, and the helpers pass toasts, requests and user rights on to
 * application-wide instances.
 */
package com.dravonia.jkx.base;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.common.JkxConstant;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.right.UserRight;
import com.dravonia.jkx.server.serverconfig.ServerConfig;

/**
 * 用   途： 所有Presenter的基类
 */
public class BasePresenter {
    public JKXServer jkxServer;
    public ServerConfig serverConfig;

    public BasePresenter() {
        jkxServer = JkxApplication.getInstance().getJkxServer();
        serverConfig = ServerConfig.sharedInstance();
    }

    /**
     * Toast弹窗
     * @param msg msg
     */
    public void showToast(String msg)
    {
        JkxApplication.getInstance().showToast(msg);
    }

    public void sendRequest(RequestBase request)
    {
        jkxServer.sendRequest(request);
    }

    /**
     * Drops any existing connection before connecting again, so each call restarts the session
     * against the fixed host and port in JkxConstant.
     */
    public void connectToServer()
    {
        jkxServer.disconnect();
        jkxServer.connectToServer(JkxConstant.HOSTNAME,JkxConstant.PORT);
    }

    public UserRight getUserRight()
    {
        return JkxApplication.getInstance().getUserRight();
    }
}
