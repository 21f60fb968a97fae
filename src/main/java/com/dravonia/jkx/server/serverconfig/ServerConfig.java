/*
 * Fetches configuration files from the JKX server, caches them in a private directory and hands
 * the parsed results to listeners on the main thread. The singleton registers itself for message
 * ID 0x06 with each config type code. requestServerConfig sends a request carrying the CRC of any
 * cached copy, and onDataReceived routes each reply by its type byte. A received file is written
 * to disk, parsed by a ConfigBase subclass chosen from its name, and passed on through
 * notifyConfigListener. The stock code table takes its own path: a cached CODETABLE.DAT is parsed
 * on a background thread and sent to the server unless the server already supplied it in this run.
 */
package com.dravonia.jkx.server.serverconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.x06.CodeListFileRequest;
import com.dravonia.jkx.server.x06.ConfigFileRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerConfig implements JKXServer.JKXNotificationListener {

    private final static String TAG = "ServerConfig";
    /**
     * Type codes for the second byte of an 0x06 message; the constructor registers this object for
     * each of them, and onDataReceived switches on the same byte.
     */
    public static final int CONFIG_TYPE_STOCKCODE = 1;
    public static final int CONFIG_TYPE_PAGE = 2;
    public static final int CONFIG_TYPE_TITLE = 3;
    public static final int CONFIG_TYPE_MENU = 4;
    public static final int CONFIG_TYPE_VERSION = 5;
    public static final int CONFIG_TYPE_PAGELIST = 12;
    public static final int CONFIG_TYPE_TITLELIST = 13;
    public static final int CONFIG_TYPE_MENULIST = 14;

    private List<ServerConfigListener> mListenerList = new ArrayList<ServerConfigListener>();
    /**
     * Directory that holds every cached config file; every path here is built as
     * mPrivatePath/NAME, so setPrivatePath must run before any request or reply is handled.
     */
    private String mPrivatePath;

    private List<String> mLocalFileList;

    private static ServerConfig gInst;
    /**
     * Creates the singleton on first use; that first call also runs the constructor's
     * registrations with JKXServer, so replies are routed here only after it.
     */
    public static ServerConfig sharedInstance() {
        if (gInst==null) {
            gInst = new ServerConfig();
        }
        return gInst;
    }

    private ServerConfig() {
        JKXServer jkxInst = JKXServer.instance();
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_STOCKCODE,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_PAGE,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_TITLE,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_MENU,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_VERSION,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_PAGELIST,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_TITLELIST,this);
        jkxInst.addServerNotification((byte)0x06,(byte)CONFIG_TYPE_MENULIST,this);

        // Names of files received from the server in this run. Once CODETABLE.DAT is in the list,
        // the local code table is no longer sent to the server.
        // Synchronized: ParseCodeTableThread reads it while the main thread updates it.
        mLocalFileList = Collections.synchronizedList(new ArrayList<String>());
    }

    public void setPrivatePath(String privatePath) {
        mPrivatePath = privatePath;
    }

    /**
     * Removing first keeps each listener in the list at most once and moves a re-added listener to
     * the end of the notification order.
     */
    public void addListener(ServerConfigListener listener) {
        mListenerList.remove(listener);
        mListenerList.add(listener);
    }
    
    public void removeListener(ServerConfigListener listener){
        mListenerList.remove(listener);
    }

    /**
     * Returns false only when the server is not connected; otherwise a request is sent and true is
     * returned. The stock code type ignores configName, which may then be null, because it returns
     * before the name is upper-cased.
     */
    public boolean requestServerConfig(String configName, int configType) {
        if (!JKXServer.instance().isConnected()) return false;

        if (configType == CONFIG_TYPE_STOCKCODE) {
            return parseCodeTable();
        }

        // Cached files are stored under upper-case names, and configFileReceived upper-cases reply
        // names the same way, so both refer to one file.
        configName = configName.toUpperCase();

        String configPath = String.format("%s/%s", mPrivatePath, configName);
        File configFile = new File(configPath);
        byte[] fileContent = null;
        // Stays -1 when there is no cached copy, so the request then carries (short) -1 in place
        // of a CRC.
        int fileCrc = -1;
        ByteArrayOutputStream bout = null;
        if (configFile.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(configFile);
                byte[] cache = new byte[1024];
                int len = 0;
                // bout is created only after the file opens, so it stays null when the file is
                // missing or cannot be opened; a read error part way leaves the bytes read so far.
                bout = new ByteArrayOutputStream();
                while ((len = fin.read(cache)) != -1) {
                    bout.write(cache, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fin != null) fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bout != null) {
            fileContent = bout.toByteArray();
            // CRC over the cached bytes; an existing but empty file gives 0, because the loop in
            // CRCCheck never runs.
            fileCrc = CRCCheck(fileContent);

            // Lays out the cached file like a reply: ID 0x06, the type byte, the name, two zero
            // bytes and the raw content, then posts it with arg1 = 1 to a handler on the main
            // looper.
            JkxOutputStream outs = new JkxOutputStream();
            outs.writeByte((byte)0x06); // ID
            outs.writeByte((byte)configType);
            outs.writeString(configName);
            outs.writeByte((byte)0);
            outs.writeByte((byte)0);
            outs.writeBytes(fileContent);

            JkxInputStream ins = new JkxInputStream(outs.toArrayBytes());
            
            Handler notifyHandler = new Handler(Looper.getMainLooper(),
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            return false;
                        }

                    });
            Message msg = notifyHandler.obtainMessage(1, ins);
            msg.arg1 = 1;
            msg.sendToTarget();
        }

        // The request is sent whether or not a cached copy was found; only the CRC field differs.
        ConfigFileRequest request = new ConfigFileRequest();
        request.reqFileName = configName;
        request.reqConfigType = configType;
        request.reqFileCrc = (short) fileCrc;

        JKXServer.instance().sendRequest(request);

        return true;
    }

    /**
     * A cached code table is parsed off the calling thread; without one, the request goes out with
     * null content. Either way the result is true.
     */
    private boolean parseCodeTable() {
        String configName = "CODETABLE.DAT";
        String configPath = String.format("%s/%s", mPrivatePath, configName);
        File configFile = new File(configPath);
        if (configFile.exists()) {
            ParseCodeTableThread parseThread = new ParseCodeTableThread(
                    configFile);
            parseThread.start();
        } else {
            CodeListFileRequest request = new CodeListFileRequest();
            request.reqFileContent = null;
            JKXServer.instance().sendRequest(request);
        }

        return true;
    }

    /**
     * Reads the cached code table and offers it to the server unless a copy arrived from the
     * server in this run, then parses it and notifies listeners, which notifyConfigListener moves
     * to the main thread.
     */
    private class ParseCodeTableThread extends Thread {
        private File mFile;

        public ParseCodeTableThread(File configFile) {
            mFile = configFile;
        }

        @Override
        public void run() {
            byte[] contentBytes = null;
            FileInputStream fileIn = null;
            ByteArrayOutputStream outStream = null;
            try {
                fileIn = new FileInputStream(mFile);
                byte[] cache = new byte[1024];
                outStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = fileIn.read(cache)) != -1) {
                    outStream.write(cache, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileIn != null) fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // outStream stays null if the file could not be opened, and then nothing is sent or
            // parsed.
            if (outStream != null) {
                contentBytes = outStream.toByteArray();

                // 如果本地保存的代码表列表中没有自己 请求到服务器
                if (!mLocalFileList.contains("CODETABLE.DAT")) {
                    CodeListFileRequest request = new CodeListFileRequest();
                    request.reqFileContent = contentBytes;
                    JKXServer.instance().sendRequest(request);
                }

                // 解析代码列表文件
                CodeTableConfig codeConfig = new CodeTableConfig();
                codeConfig.configName = "CODETABLE.DAT";
                // Listeners hear only of a table that parses successfully.
                if (codeConfig.parseConfigData(contentBytes)) {
                    notifyConfigListener(codeConfig);
                }
            }

        }
    }

    @Override
    public void onDataReceived(JkxInputStream ins) {
        ins.rewind();
        ins.readByte(); // ID
        int nTypeID = ins.readByte();
        switch (nTypeID) {
        case CONFIG_TYPE_STOCKCODE:
            stockCodeReceived(ins);
            break;
        case CONFIG_TYPE_VERSION:
            versionReceived(ins);
            break;
        case CONFIG_TYPE_PAGELIST:
            pageListReceived(ins);
            break;
        case CONFIG_TYPE_TITLELIST:
            titleListReceived(ins);
            break;
        case CONFIG_TYPE_MENULIST:
            menuListReceived(ins);
            break;
        case CONFIG_TYPE_MENU:
        case CONFIG_TYPE_PAGE:
        case CONFIG_TYPE_TITLE:
            configFileReceived(ins);
            break;
        }
    }

    private void stockCodeReceived(JkxInputStream ins) {
        // The stock code reply has no file name field; everything after the type byte is
        // decompressed and stored under the fixed name CODETABLE.DAT.
        byte[] contentData = ins.decompressRest();

        String configPath = String
                .format("%s/%s", mPrivatePath, "CODETABLE.DAT");
        if (contentData == null) {
            Log.i(TAG, "Receive stockcode config " + "CODETABLE.DAT"
                    + " but the content is empty.");
            return;
        } else {
            // Remove then add keeps a single entry; once it is present, ParseCodeTableThread no
            // longer sends the local table.
            mLocalFileList.remove("CODETABLE.DAT");
            mLocalFileList.add("CODETABLE.DAT");
        }

        File configFile = new File(configPath);
        if (configFile.exists()) {
            // The old file is deleted before writing; if the write fails, the exception is printed
            // and the in-memory data is still parsed and passed to listeners.
            configFile.delete();
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(configFile);
            fout.write(contentData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        CodeTableConfig codeConfig = new CodeTableConfig();
        codeConfig.configName = "CODETABLE.DAT";
        if (codeConfig.parseConfigData(contentData)) {
            notifyConfigListener(codeConfig);
        }
    }

    private void configFileReceived(JkxInputStream ins) {
        // Reply layout after the type byte: a GBK file name, then a compression flag and the
        // content, which getContentData reads.
        String fileName = ins.readGbkString();
        byte[] contentData = getContentData(ins);
        fileName = fileName.toUpperCase();

        // The canonical path check rejects names such as ../X that resolve outside mPrivatePath;
        // nothing is recorded or written for them.
        if (!isInPrivatePath(new File(String.format("%s/%s", mPrivatePath, fileName)))) {
            Log.i(TAG, "Receive config " + fileName
                    + " outside the private path.");
            return;
        }

        // The name is recorded before the content is checked, so it stays in mLocalFileList even
        // when the empty-content branch below returns.
        mLocalFileList.remove(fileName);
        mLocalFileList.add(fileName);

        String configPath = String.format("%s/%s", mPrivatePath, fileName);

        FileOutputStream fout = null;
        // An empty payload falls back to the cached file: its bytes are wrapped behind a 0 flag so
        // getContentData returns them unchanged, and the usual write and parse steps run on them.
        if (contentData == null || contentData.length == 0) { // 下载内容为空
            File configFile = new File(configPath);
            if (configFile.exists()) {
                // 读取文件
                FileInputStream fin = null;
                ByteArrayOutputStream bout = null;
                try {
                    fin = new FileInputStream(configFile);
                    byte[] cache = new byte[1024];
                    int len = 0;
                    bout = new ByteArrayOutputStream();
                    while ((len = fin.read(cache)) != -1) {
                        bout.write(cache, 0, len);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fin != null) fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bout != null) {
                    byte[] fileContent = bout.toByteArray();

                    JkxOutputStream outs = new JkxOutputStream();
                    outs.writeByte((byte) 0); // 压缩标志
                    outs.writeBytes(fileContent);

                    contentData = getContentData(new JkxInputStream(
                            outs.toArrayBytes()));
                }
            }else {
                // 本地没有文件，空内容
                Log.i(TAG, "Receive menu config " + fileName
                        + " but the content is empty.");
                return ;
            }
        }

        // Deletes and then rewrites the file, even when the content came from that same cached
        // file; a failed write is only printed, and parsing still goes ahead.
        File configFile = new File(configPath);
        if (configFile.exists()) {
            configFile.delete();
        }
        try {
            fout = new FileOutputStream(configFile);
            fout.write(contentData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ConfigBase config = null;
        // Exact names are tested before suffixes, and anything unmatched is parsed as plain text.
        // A suffix matches when its first occurrence starts four characters from the end: MAIN.PAG
        // has length 8 and indexOf(".PAG") returns 4.
        if (fileName.equals("BBXX.TXT")) {
            config = new BBXXConfig();
        } else if (fileName.equals("CONFIG.INI")) { // 颜色配置
            config = new ColorConfig();
        } else if (fileName.indexOf(".DAT") == fileName.length() - 4) { // 标签
            config = new LabelConfig();
        } else if (fileName.indexOf(".PAD") == fileName.length() - 4) {
            config = new PadConfig();
        } else if (fileName.indexOf(".PAG") == fileName.length() - 4) { // 页面
            config = new PageConfig();
        } else if (fileName.indexOf(".TLE") == fileName.length() - 4) { // 标题
            config = new StockTitleConfig();
        } else { // 简单文本类型
            config = new TextConfig();
        }

        if (config == null) return;

        config.configName = fileName;
        if (config.parseConfigData(contentData)) {
            notifyConfigListener(config);
        }
    }

    /**
     * A version reply carries a string rather than a file. For "12,0,abc;rest" the version is 12,
     * the flag is 0 and the url is abc; only the text before the first ';' is used. Missing or
     * non-numeric fields throw inside the try, and then no listener is notified.
     */
    private void versionReceived(JkxInputStream ins) {
        VersionConfig config = new VersionConfig();
        config.configName = "VERSION.INI";

        String versionStr = ins.readString();
        try {
            String[] lineStr = versionStr.split(";");
            String[] contStr = lineStr[0].split(",");
            config.version = Integer.valueOf(contStr[0]);
            config.flag = Integer.valueOf(contStr[1]);
            config.url = contStr[2];
            notifyConfigListener(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyConfigListener(final ConfigBase config) {
        // Posts one message to a handler on the main looper, so listeners always run on the main
        // thread, whichever thread parsed the config. Iterating over a copy of the list lets a
        // listener add or remove listeners during the callback without a
        // ConcurrentModificationException.
        Handler notifyHandler = new Handler(Looper.getMainLooper(),
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        for (ServerConfigListener listener : new ArrayList<>(mListenerList)) {
                            listener.onServerConfigFetched(
                                    config.configName, config);
                        }
                        return false;
                    }

                });
        Message msg = notifyHandler.obtainMessage(1);
        msg.sendToTarget();
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. The trailing
     * separator keeps a sibling such as /data/cfg2/A from matching the base /data/cfg. Any
     * IOException counts as outside.
     */
    private boolean isInPrivatePath(File file) {
        try {
            String base = new File(String.format("%s/", mPrivatePath)).getCanonicalPath();
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private byte[] getContentData(JkxInputStream ins) {
        // 0 无压缩 1 压缩
        byte compressFlag = ins.readByte();
        // Flag 1 means the rest is compressed; any other value returns the rest as it is.
        if (compressFlag == 1) {
            return ins.decompressRest();
        } else {
            return ins.restData();
        }
    }

    /**
     * Lookup table for CRCCheck, indexed by temp, which CRCCheck masks to the range 0-255.
     */
    static int[] CRC_Tab = { 255, 49615, 49308, 108, 49722, 650, 985, 49961,
            28023, 44359, 44052, 27876, 44722, 28162, 28497, 44961, 44014,
            27454, 27021, 43357, 27435, 44027, 43720, 27160, 46694, 30390,
            30469, 47061, 30115, 46451, 46144, 29840, 28895, 45103, 45436,
            28748, 45594, 29418, 29625, 45833, 40790, 24486, 24309, 40645,
            23699, 40035, 40240, 23936, 22991, 39199, 39020, 22716, 40202,
            24026, 23721, 40057, 4167, 53399, 53732, 4404, 54146, 4946, 4641,
            54001, 12991, 61967, 62300, 13228, 61946, 12490, 12697, 61801,
            14647, 63879, 63700, 14372, 64114, 14914, 15121, 64481, 55214,
            6014, 5709, 54941, 5355, 54331, 54920, 5720, 63014, 14070, 14277,
            63253, 13667, 62899, 62464, 13520, 64670, 15470, 15677, 64909,
            16347, 65323, 65144, 16200, 12055, 61415, 61108, 11780, 60498,
            11426, 11761, 60865, 9615, 58719, 58412, 9468, 59082, 9754, 10089,
            59321, 43014, 26838, 27045, 43381, 27459, 43923, 43744, 27184,
            59006, 9806, 10013, 59373, 9659, 58635, 58456, 9384, 60662, 11718,
            11413, 60517, 11827, 61059, 61392, 12064, 28527, 44991, 44556,
            28380, 44202, 27770, 27977, 44441, 29159, 45367, 45956, 29524,
            45346, 29170, 28865, 45073, 46174, 29870, 30205, 46541, 30619,
            46955, 46648, 30344, 23255, 39463, 39796, 23108, 38930, 22754,
            22961, 39169, 40270, 23966, 23789, 39997, 24203, 40539, 40744,
            24568, 20423, 36631, 36452, 20148, 35586, 19410, 19105, 35441,
            36414, 20110, 20445, 36653, 19835, 36171, 35864, 19688, 33974,
            17414, 17749, 34213, 18419, 34499, 34704, 18272, 17199, 33791,
            33484, 16924, 32874, 16570, 16649, 33241, 1959, 51063, 50756,
            1684, 50402, 1074, 1665, 50769, 54814, 5870, 6077, 55053, 5467,
            54699, 54520, 5320, 51350, 2150, 2357, 51589, 3027, 52003, 51824,
            2880, 49934, 990, 685, 49789, 75, 49307, 49640, 312, 4487, 53591,
            53284, 4340, 53954, 4626, 4961, 54193 };

    /**
     * Each byte is folded into crc. temp is the low byte of crc XOR the byte, and the mask undoes
     * the sign extension of negative bytes. The next crc is (crc >> 8) & 0xff, XORed with
     * CRC_Tab[temp] and with (temp << 4) + (255 - temp); by Java precedence, >> binds before & and
     * & before ^. For temp 1 the last term is 16 + 254 = 270. The table entries and that term stay
     * below 65536, so the result fits in 16 bits.
     */
    private int CRCCheck(byte[] contentBytes) {
        int crc = 0;
        int temp = 0;
        for (int i = 0; i < contentBytes.length; i++) {
            temp = crc ^ contentBytes[i];
            temp &= 0xff;
            crc = crc >> 8 & 0xff ^ CRC_Tab[temp] ^ ((temp << 4) + (0xFF - temp));
        }
        return crc;
    }

    private void menuListReceived(JkxInputStream ins) {

    }

    private void pageListReceived(JkxInputStream ins) {

    }

    private void titleListReceived(JkxInputStream ins) {

    }

    /**
     * Callback for parsed configs, always invoked on the main thread with the config's name and
     * object.
     */
    public interface ServerConfigListener {
        public void onServerConfigFetched(String configName,
                ConfigBase configBase);
    }

}
