/*
 * Declares the callbacks that report a finished registration and a password that has been set.
 */
package com.dravonia.jkx.login.viewer;

public interface RegistViewer {
    void onRegist();
    void onPwdSetted();
}
