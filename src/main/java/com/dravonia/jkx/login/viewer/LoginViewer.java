/*
 * Declares the callbacks a login screen receives: login success or failure, and version info or
 * its error.
 */
package com.dravonia.jkx.login.viewer;

import com.dravonia.jkx.server.serverconfig.VersionConfig;

public interface LoginViewer {
    void onLogin();
    void onLoginError();
    void onGetVersionInfo(VersionConfig config);
    void onGetVersionError();
}
