/*
 * Process-wide Android Application that keeps a static handle to itself, sets up the shared
 * JKXServer and the ServerConfig storage path at startup, and holds session state that other code
 * sets and reads: the current PadItem, a code lookup table, the stock list and user rights. It
 * registers itself as a server listener on request. When the server disconnects, it relaunches the
 * app's launch activity and kills the current process. It also forwards requests to the server and
 * shows centered custom toasts.
 */
package com.dravonia.jkx;

import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.jkx.database.JkxDatabaseHelper;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.right.UserRight;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.data.PadItem;
import com.dravonia.jkx.server.serverconfig.data.StockInfo;
import com.dravonia.jkx.utils.Log;
import com.dravonia.jkx.utils.SPUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class JkxApplication  extends Application implements JKXServer.JKXServerListener {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    protected static JkxApplication instance;
    protected JKXServer jkxServer;
    protected PadItem currentPadItem ;

    private Map<String, Integer> codeTableMap;
    private List<StockInfo> allStockInfoList;
    private UserRight userRight;
    private Toast toast;

    public static JkxApplication getInstance() {
        return instance ;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the server, database helper and log are initialized, so code run during those
        // steps already gets this object from getInstance.
        instance = this ;

        initJkxServer();

        JkxDatabaseHelper.getInstance() ;
        new Log().initLog(this);
    }

    protected void initJkxServer() {
        jkxServer = JKXServer.instance();
        ServerConfig serverConfig = ServerConfig.sharedInstance() ;
        File settingPath = getFilesDir();
        // The files directory is created if missing before its absolute path is handed to
        // ServerConfig as the private path.
        if(!settingPath.exists())
            settingPath.mkdirs();
        serverConfig.setPrivatePath(settingPath.getAbsolutePath());
    }

    public void addServerListener()
    {
        jkxServer.addServerListener(this);
    }

    public void removeServerListener()
    {
        jkxServer.removeServerListener(this);
    }

    @Override
    public void onServerConnected(JKXServer server) {

    }

    @Override
    public void onServerDisconnected(JKXServer server) {
        // Unregisters first, then stores the is_restart_app flag before starting the launch
        // activity with CLEAR_TOP and killing this process, so the relaunched app can read the
        // flag.
        removeServerListener();
        SPUtil.setBoolean("is_restart_app", true);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onServerLogin(JKXServer server, int error, String description) {

    }

    /**
     * jkxServer is null only before onCreate has run; a request sent then is dropped without
     * notice.
     */
    public void sendRequest(RequestBase requestBase){
        if(jkxServer != null)
            jkxServer.sendRequest(requestBase);
    }

    public JKXServer getJkxServer() {
        return jkxServer;
    }

    public PadItem getCurrentPadItem() {
        return currentPadItem;
    }

    public void setCurrentPadItem(PadItem currentPadItem) {
        this.currentPadItem = currentPadItem;
    }

    /**
     * Returns the mapped integer as a decimal string, or the input unchanged when no table is set
     * or the code is absent; e.g. with {"ABC"=42}, "ABC" gives "42" and "XYZ" gives "XYZ".
     */
    public String getStockCode(String inputCode){
        if(codeTableMap == null)
            return inputCode ;
        else if(codeTableMap.containsKey(inputCode))
            return String.format("%d",codeTableMap.get(inputCode));
        else
            return inputCode ;
    }

    public void setCodeTableMap(Map<String, Integer> codeTableMap) {
        this.codeTableMap = codeTableMap;
    }

    public List<StockInfo> getAllStockInfo() {
        return allStockInfoList;
    }

    public void setAllStockInfoList(List<StockInfo> allStockInfoList) {
        this.allStockInfoList = allStockInfoList;
    }

    public UserRight getUserRight() {
        return userRight;
    }

    public void setUserRight(UserRight userRight) {
        this.userRight = userRight;
    }

    /**
     * Only unregisters this listener; unlike exit, the server connection stays open.
     */
    public void logout()
    {
        removeServerListener();
    }

    public void exit()
    {
        // The listener is removed before disconnecting, so a disconnect notification no longer
        // reaches the restart logic in onServerDisconnected before System.exit ends the process.
        removeServerListener();
        jkxServer.disconnect();
        System.exit(0);
    }

    public void removeAllServerNotification() {
        // Keeps the ServerConfig singleton's notifications and clears all the others.
        jkxServer.removeAllServerNotificationWithout(ServerConfig.sharedInstance());
    }

    //移除其他server listener
    public void removeOtherServerListener()
    {
        jkxServer.removeAllServerListenerWithout(this);
    }

    public void removeAllRequest()
    {
        jkxServer.removeAllRequest();
    }

    public void showToast(String str){
        // The previous toast is cancelled so a new message replaces it instead of waiting behind
        // it.
        if(toast!=null){
            toast.cancel();
        }
        toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_view, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(str);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
