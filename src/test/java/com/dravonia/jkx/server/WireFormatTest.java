/*
 * Builds client wire payloads by hand and feeds them to the client's own parsers, then checks the
 * decoded fields. The bytes, le and zblock helpers assemble raw frames, and zblock wraps a payload
 * in the size-prefixed zlib block that compressed replies use. The tests cover quote records,
 * K-line bars (both raw and compressed), a trading-day template string, and the line-based title,
 * page and pad config files.
 */
package com.dravonia.jkx.server;

import com.dravonia.jkx.server.serverconfig.PadConfig;
import com.dravonia.jkx.server.serverconfig.PageConfig;
import com.dravonia.jkx.server.serverconfig.StockTitleConfig;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.x03.StockQuoteItemParser;
import com.dravonia.jkx.server.x08.KLineDataRequest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;

/** The byte formats of stubs/README.md as the client's parsers read them (no Android class involved). */
public class WireFormatTest {

    /**
     * Eight hours in milliseconds. Each expected time is the server's seconds times 1000 minus
     * this, e.g. 1700000000 becomes 1700000000000 - 28800000.
     */
    static final long H8 = 8 * 3600 * 1000L;

    /** Strings as GBK (ASCII as is), Integers as one byte, byte[] as they are. */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            // An Integer keeps only its low 8 bits, so 0xA2 becomes the single byte 0xA2, while
            // 0x1A2 would wrap to the same byte. Any other non-String part is cast to byte[] and
            // throws ClassCastException if it is not one.
            byte[] b = p instanceof String ? ((String) p).getBytes(Charset.forName("GBK"))
                    : p instanceof Integer ? new byte[]{(byte) (int) (Integer) p} : (byte[]) p;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    static byte[] le(int v) {
        // Four bytes, lowest first, e.g. 300 gives 2C 01 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    /** A compressed block: int32 LE original size, int32 LE compressed size, zlib stream. */
    static byte[] zblock(byte[] data) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(data);
        d.close();
        // z.size() is read only after close(), because close() finishes the deflater and writes
        // the stream's tail, so reading it earlier would report a short length.
        return bytes(le(data.length), le(z.size()), z.toByteArray());
    }

    static String cells(StockQuoteItem item) {
        List<String> list = new ArrayList<>();
        // Each cell becomes "id=content", and List.toString joins them as "[a, b]" for one-line
        // comparisons.
        for (StockCellItem c : item.getCellList()) list.add(c.cellId + "=" + c.cellContent);
        return list.toString();
    }

    @Test
    public void quoteRecordsUnpackPackedCellsAndArrow() throws IOException {
        // Each record is a type byte, the id, 0x1E, then cells each ended by 0x1E, and finally
        // 0x00. The cell lead byte 0x20+id marks ASCII (0x23 is cell 3) and 0xA0+id marks GBK text
        // (0xA2 is cell 2). A zero byte follows the last record.
        byte[] records = bytes(0x30, "12", 0x1E, 0x23, "3.50", 0x1E, 0xA2, "黄金", 0x1E, 0x28, "2", 0x1E,
                0x25, "", 0x1E, 0x00,
                0x31, "7", 0x1E, 0x25, "-0.10", 0x1E, 0x28, "1", 0x1E, 0x29, "1700000000", 0x1E, 0x00, 0x00);
        List<StockQuoteItem> items = StockQuoteItemParser.parseStockQuoteItemZipped(new JkxInputStream(zblock(records)));

        assertEquals(2, items.size());
        assertEquals(0x30, items.get(0).quoteType);
        assertEquals("12", items.get(0).stockCodeId);
        // an empty packed cell is dropped; cell 8 '2' is down, '1' up
        assertEquals("[3=3.50, 2=黄金, 8=↓]", cells(items.get(0)));
        assertEquals("[5=-0.10, 8=↑, 9=1700000000]", cells(items.get(1)));
    }

    @Test
    public void klineBarsAreLittleEndianWithServerSecondsRawOrCompressed() throws IOException {
        ByteBuffer bar = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        // One 28-byte bar: int32 time in seconds, four floats (high 3.75 and low 3.25 are
        // checked), int32 volume 300 and int32 openVol 70000.
        bar.putInt(1700000000).putFloat(3.5f).putFloat(3.75f).putFloat(3.25f).putFloat(3.5f).putInt(300).putInt(70000);
        // After the id's zero terminator, a 0 flag is followed by the bare bar and a 1 flag by a
        // zblock of it. Both payloads must decode to the same single bar.
        for (byte[] payload : new byte[][]{bytes("12", 0, 0, bar.array()), bytes("12", 0, 1, zblock(bar.array()))}) {
            KLineDataRequest request = new KLineDataRequest(null);
            request.reqStockId = "12";
            request.parseResponseData(new JkxInputStream(payload));

            StockKLineData d = request.repKLineDataList.get(0);
            assertEquals(1, request.repKLineDataList.size());
            assertEquals(1700000000 * 1000L - H8, d.dateTime);
            assertEquals(3.75f, d.highPrice, 0);
            assertEquals(3.25f, d.lowPrice, 0);
            assertEquals(300, d.volume);
            assertEquals(70000, d.openVol);
        }
    }

    @Test
    public void tradingDayTemplate() {
        // The day's time comes first, then start-end session pairs: 7200 s (120 min) and 10800 s
        // (180 min) add up to allTimeMinute 300. startTime is the first start and endTime the last
        // end.
        KlineTimeData day = KlineTimeData.parseFromString("1700006400 1699999200-1700006400 1700010000-1700020800");

        assertEquals(1700006400 * 1000L - H8, day.time);
        assertEquals(2, day.timeItems.size());
        assertEquals(1699999200 * 1000L - H8, day.startTime);
        assertEquals(1700020800 * 1000L - H8, day.endTime);
        assertEquals(1700006400 * 1000L - H8, day.timeItems.get(0).endTime);
        assertEquals(120 + 180, day.allTimeMinute);
    }

    @Test
    public void lineConfigFiles() {
        StockTitleConfig tle = new StockTitleConfig();
        // The CRLF ending and the empty line between the two records still leave exactly two
        // items. titleId is read from the second field, 3 for 最新.
        tle.parseConfigData(bytes("名称,1,0\r\n\r\n最新,3,8\n"));
        assertEquals(2, tle.titleItemList.size());
        assertEquals("名称", tle.titleItemList.get(0).titleName);
        assertEquals(2, tle.titleItemList.get(0).titleWidth);
        assertEquals(3, tle.titleItemList.get(1).titleId);

        PageConfig pag = new PageConfig();
        // The first line is the title code and the second the description. The test expects the
        // remaining lines, including the empty one, to be kept in order as "[12, , 7]".
        pag.parseConfigData(bytes("88\n自选\n12\n\n7\n"));
        assertEquals("88", pag.titleCode);
        assertEquals("自选", pag.pageDescription);
        assertEquals("[12, , 7]", pag.stockCodeList.toString());

        PadConfig pad = new PadConfig();
        pad.parseConfigData(bytes("P,黄金,1001-http://portal.example/a,AU.pag\n"));
        assertEquals("黄金|1001|http://portal.example/a|AU.pag", pad.padItemList.get(0).padName + "|"
                + pad.padItemList.get(0).padId + "|" + pad.padItemList.get(0).padUrl + "|" + pad.padItemList.get(0).pageCode);
    }
}
