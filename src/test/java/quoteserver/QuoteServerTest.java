package quoteserver;

import android.app.Application;
import android.os.Looper;

import com.dravonia.jkx.server.*;
import com.dravonia.jkx.server.right.UserRight;
import com.dravonia.jkx.server.serverconfig.*;
import com.dravonia.jkx.server.serverconfig.data.*;
import com.dravonia.jkx.server.utils.ByteUtil;
import com.dravonia.jkx.server.x01.*;
import com.dravonia.jkx.server.x03.*;
import com.dravonia.jkx.server.x04.*;
import com.dravonia.jkx.server.x06.CodeListFileRequest;
import com.dravonia.jkx.server.x08.*;
import com.dravonia.jkx.server.x0b.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The stub server driven through the client's own JKXServer, requests and ServerConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteServerTest {
    static final int PORT = 7780; // its own port, apart from the app's 7779
    static QuoteServer server;
    final JKXServer jkx = JKXServer.instance();
    final ServerConfig config = ServerConfig.sharedInstance();
    final Map<String, ConfigBase> configs = new HashMap<>();
    final ServerConfig.ServerConfigListener configListener = configs::put;
    final Rec rec = new Rec();

    @BeforeClass public static void startServer() throws Exception { server = QuoteServer.start(PORT); }
    @AfterClass public static void stopServer() { server.stop(); }

    @Before public void connect() {
        config.setPrivatePath(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        config.addListener(configListener);
        jkx.addServerListener(rec);
        jkx.connectToServer("login-server.example", PORT);
        idleUntil(jkx::isConnected);
    }

    @After public void disconnect() {
        config.removeListener(configListener);
        jkx.removeServerListener(rec);
        jkx.removeAllServerNotificationWithout(config);
        jkx.disconnect();
    }

    @Test public void loginAnswersEachCodeAndRightsFollowCodeZero() {
        List<byte[]> rights = listen(7, 2);
        assertEquals(3, login("13800000009", "123456"));
        assertEquals(1, login("13800000001", "654321"));
        assertEquals(4, login("13800000002", "123456"));
        assertTrue(rights.isEmpty());
        assertEquals(0, login("13800000001", "123456"));
        idleUntil(() -> !rights.isEmpty());
        UserRight right = UserRight.parseUserRight(new JkxInputStream(rights.get(0)));
        assertFalse(right.isOutOfDate());
        assertTrue(right.hasQuoteRight(1) && right.hasQuoteRight(33) && right.hasPageRight(3) && right.hasNewsRight(3));
        assertFalse(right.hasQuoteRight(34) || right.hasPageRight(9));
    }

    @Test public void configFilesFollowTheCrcAndCodeTableRules() throws Exception {
        config.requestServerConfig("VERSION.INI", 5);
        CodeTableConfig table = (CodeTableConfig) fetch("CODETABLE.DAT", 1);
        assertEquals(15, ((VersionConfig) configs.get("VERSION.INI")).version);
        assertEquals(34, table.allStockInfoList.size());
        assertEquals(Integer.valueOf(1), table.codeTableMap.get("CU0"));
        assertEquals("伦敦金", table.allStockInfoList.get(30).stockDisplayName);

        List<byte[]> codePushes = listen(6, 1), titlePushes = listen(6, 3);
        CodeListFileRequest same = new CodeListFileRequest();
        same.reqFileContent = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "CODETABLE.DAT").toPath());
        jkx.sendRequest(same);
        send(new HeartBeatRequest(rec)); // answered in order, so an unneeded table would be here by now
        assertTrue(codePushes.isEmpty());

        assertEquals(15, ((StockTitleConfig) fetch("QH.TLE", 3)).titleItemList.size());
        StockTitleConfig again = (StockTitleConfig) fetch("QH.TLE", 3);
        assertEquals("名称", again.titleItemList.get(0).titleName);
        assertArrayEquals("QH.TLE\0\0".getBytes(), titlePushes.get(1)); // same CRC: no content, the cache is read

        TextConfig text = (TextConfig) fetch("JYSJ.TXT", 2);
        assertEquals(1, text.textRight);
        assertTrue(text.text.startsWith("商品期货交易时间（北京时间）\n日盘：09:00-10:15"));
    }

    @Test public void quotesArePushedAndChartsFollowTheSameSeries() {
        List<byte[]> pushes = listen(3, 6), sessions = listen(3, 7);
        OpenRealTimeQuoteRequest open = new OpenRealTimeQuoteRequest(rec);
        open.reqStockCodeList = new ArrayList<>(Arrays.asList("1", "30"));
        Map<Integer, String> copper = cells(send(open).repStockQuoteItemList.get(0)), gold = cells(open.repStockQuoteItemList.get(1));
        assertEquals("[1, 2, 3, 5, 6, 7, 8, 9, 10, 12, 15, 18, 19, 20, 22, 23, 25, 36, 78, 80, 81, 82, 83, 84, 85, 86]", copper.keySet().toString());
        assertEquals("沪铜主力", copper.get(2));
        assertEquals("XAU", gold.get(1));
        long volume = Long.parseLong(gold.get(20));
        idleUntil(() -> pushes.stream().anyMatch(p -> StockQuoteItemParser.parseStockQuoteItem(new JkxInputStream(p)).stream()
                .anyMatch(q -> q.stockCodeId.equals("30") && Long.parseLong(cells(q).getOrDefault(20, "0")) > volume)));

        KLineTimeRequest time = new KLineTimeRequest(rec);
        time.reqTimeId = copper.get(78);
        jkx.sendRequest(time);
        idleUntil(() -> !sessions.isEmpty());
        JkxInputStream in = new JkxInputStream(sessions.get(0));
        assertEquals("1", in.readString(30));
        in.skipWithEndByte((byte) 30);
        in.skipWithEndByte((byte) 30);
        String[] days = ByteUtil.unpack(in.readBytesWithEndByte((byte) 28)).split("\\+");
        KlineTimeData today = KlineTimeData.parseFromString(days[0]);
        assertEquals(3, days.length);
        assertEquals(4, today.timeItems.size());
        assertEquals(24 * 3600000L, today.time - KlineTimeData.parseFromString(days[1]).time);

        KLineDataRequest dayBars = new KLineDataRequest(rec);
        dayBars.reqStockId = "1";
        dayBars.reqTimeType = 29;
        List<StockKLineData> bars = send(dayBars).repKLineDataList;
        assertEquals(300, bars.size());
        assertEquals(today.time, bars.get(299).dateTime);
        for (StockKLineData b : bars) assertTrue(b.highPrice >= Math.max(b.openPrice, b.closePrice) && b.lowPrice <= Math.min(b.openPrice, b.closePrice));

        KLineTickDataRequest minutes = new KLineTickDataRequest(rec);
        minutes.reqStockId = "1";
        assertEquals(Float.parseFloat(copper.get(83)), send(minutes).repLastClosePrice, 0);
        assertTrue(minutes.repKLineDataList.size() > 2 * 345);
        for (StockKLineData b : minutes.repKLineDataList) {
            boolean inSession = false;
            for (String day : days) for (KlineTimeItem item : KlineTimeData.parseFromString(day).timeItems)
                inSession |= b.dateTime >= item.startTime && b.dateTime < item.endTime;
            assertTrue(inSession);
        }

        TickDataRequest ticks = new TickDataRequest(rec);
        ticks.reqStockId = "30";
        List<StockTickData> list = send(ticks).repTickDataList;
        assertTrue(list.size() > 0 && list.size() <= 200);
        assertEquals(System.currentTimeMillis(), list.get(list.size() - 1).dateTime, 10000);
    }

    @Test public void newsListsTitlesAndTexts() {
        NewsIdListRequest ids = new NewsIdListRequest(rec);
        ids.reqNewCatagoryId = "QHYW";
        assertEquals(14, send(ids).repNewsIdList.size());
        NewsTitleRequest titles = new NewsTitleRequest(rec);
        titles.reqNewsIdList = ids.repNewsIdList.subList(0, 10);
        NewsTitleItem newest = send(titles).repNewsTitleList.get(0);
        assertEquals(10, titles.repNewsTitleList.size());
        assertEquals("1014 玉米期价企稳 202406060910", newest.newsId + " " + newest.newsTitle + " " + newest.newsTime);
        NewsContentRequest text = new NewsContentRequest(rec);
        text.reqNewsId = "1002";
        assertTrue(send(text).repNewsContent.startsWith("最新统计显示"));
        text = new NewsContentRequest(rec);
        text.reqNewsId = "3003";
        assertTrue(send(text).repNewsContent.startsWith("http://portal.example/"));
    }

    @Test public void registerWithSmsCodeThenAlertsAreKeptPerUser() {
        String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        assertEquals(2, register("1380000"));
        assertEquals(1, register("13800000001"));
        assertEquals(0, register(phone));
        assertEquals(3, register(phone));
        SmsCodeRequest sms = new SmsCodeRequest(rec);
        sms.reqRealm = "test-realm";
        sms.reqPhoneNumber = phone;
        send(sms);
        String code = server.smsCode(phone);
        assertEquals(3, changePassword(phone, code.equals("000000") ? "111111" : "000000"));
        assertEquals(0, changePassword(phone, code));
        assertEquals(0, login(phone, "pw2024"));

        assertTrue(send(new GetAlertInfoRequest(rec)).repAlertInfoList.isEmpty());
        SetAlertRequest set = new SetAlertRequest(rec);
        set.reqAlertInfos = Arrays.asList(new AlertInfo("1", "沪铜主力", "1", "80000", "1"), new AlertInfo("9", "螺纹钢主力", "2", "3400", "1"));
        send(set);
        List<AlertInfo> back = send(new GetAlertInfoRequest(rec)).repAlertInfoList;
        assertEquals(2, back.size());
        assertEquals("9 螺纹钢主力 2 3400", back.get(1).stockId + " " + back.get(1).stockName + " " + back.get(1).type + " " + back.get(1).value);
    }

    int login(String user, String password) {
        rec.loginCode = null;
        jkx.login(user, password, "test-realm");
        idleUntil(() -> rec.loginCode != null);
        return rec.loginCode;
    }

    int register(String phone) {
        RegisterRequest r = new RegisterRequest(rec);
        r.reqRealm = "test-realm";
        r.reqPhoneNumber = phone;
        r.reqCompany = "测试公司";
        r.reqUserName = "王五";
        return send(r).repResult;
    }

    int changePassword(String phone, String code) {
        ChangePassRequest r = new ChangePassRequest(rec);
        r.reqRealm = "test-realm";
        r.reqPhoneNumber = phone;
        r.reqSmsCode = code;
        r.reqNewPass = "pw2024";
        return send(r).repResult;
    }

    ConfigBase fetch(String name, int type) {
        configs.remove(name);
        config.requestServerConfig(name, type);
        idleUntil(() -> configs.containsKey(name));
        return configs.get(name);
    }

    List<byte[]> listen(int type, int content) {
        List<byte[]> got = new ArrayList<>();
        jkx.addServerNotification((byte) type, (byte) content, in -> got.add(in.restData()));
        return got;
    }

    <T extends SessionRequestBase> T send(T request) {
        jkx.sendRequest(request);
        idleUntil(() -> rec.answered.remove(request));
        return request;
    }

    static Map<Integer, String> cells(StockQuoteItem item) {
        Map<Integer, String> m = new TreeMap<>();
        for (StockCellItem c : item.cellList) m.put(c.cellId, c.cellContent);
        return m;
    }

    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Every listener the requests take, recording which request was answered. */
    static class Rec implements JKXServer.JKXServerListener, HeartBeatRequest.HeartBeatRequestListener,
            RegisterRequest.RegisterRequestListener, SmsCodeRequest.SmsCodeRequestListener, ChangePassRequest.ChangePassRequestListener,
            OpenRealTimeQuoteRequest.OpenRealTimeQuoteRequestListener, KLineTimeRequest.KLineTimeRequestListener,
            NewsIdListRequest.NewsIdListRequestListener, NewsTitleRequest.NewsTitleRequestListener, NewsContentRequest.NewsContentRequestListener,
            KLineDataRequest.KLineDataRequestListener, TickDataRequest.TickDataRequestListener, KLineTickDataRequest.KLineTickDataRequestListener,
            GetAlertInfoRequest.GetAlertInfoRequestListener, SetAlertRequest.setAlertListener {
        final Set<RequestBase> answered = new HashSet<>();
        Integer loginCode;
        public void onServerConnected(JKXServer s) { }
        public void onServerDisconnected(JKXServer s) { }
        public void onServerLogin(JKXServer s, int code, String nonce) { loginCode = code; }
        public void onRequestError(RequestBase r) { throw new AssertionError(r.errorString); }
        public void onHeartBeated(HeartBeatRequest r) { answered.add(r); }
        public void onRegistered(RegisterRequest r) { answered.add(r); }
        public void onSmsCodeSent(SmsCodeRequest r) { answered.add(r); }
        public void onPassChanged(ChangePassRequest r) { answered.add(r); }
        public void onRealTimeQuoteOpened(OpenRealTimeQuoteRequest r) { answered.add(r); }
        public void onKLineTimeReceived(KLineTimeRequest r) { answered.add(r); }
        public void onNewsIdListFetched(NewsIdListRequest r) { answered.add(r); }
        public void onNewsTitleListFetched(NewsTitleRequest r) { answered.add(r); }
        public void onNewsContentListFetched(NewsContentRequest r) { answered.add(r); }
        public void onKLineDataReceived(KLineDataRequest r) { answered.add(r); }
        public void onTickDataReceived(TickDataRequest r) { answered.add(r); }
        public void onKLineTickDataReceived(KLineTickDataRequest r) { answered.add(r); }
        public void onAlertReceived(GetAlertInfoRequest r) { answered.add(r); }
        public void onSetAlertHandler(SetAlertRequest r) { answered.add(r); }
    }
}
