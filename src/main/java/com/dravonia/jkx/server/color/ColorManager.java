/*
 * Holds a table of 25 integer colours, fills it from a text config of key/value lines, and picks
 * colours for quote table cells. parseColorConfigFile maps each recognised key to one of the index
 * constants below and stores the parsed number at that index. getColor reads the table back.
 * getCellColor chooses an index from a cell's column id, content and update time. getCellColor
 * always reads from the instance returned by shareInstance, so the config must be parsed into that
 * instance for cells to get non-zero colours.
 */
package com.dravonia.jkx.server.color;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;

import java.util.List;

public class ColorManager {
	
	private static ColorManager gThis;
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards. The
	 * constructor stays public, so any instance built separately has its own table.
	 */
	public static ColorManager shareInstance() {
		if(gThis == null) {
			gThis = new ColorManager();
		}
		return gThis;
	}
	
	public ColorManager() {
		// All entries start at 0, and getColor returns that for any key the config never set.
		mColorList = new int[MAX_COLOR_INDEX];
	}
	
	/**
	 * Parse Color config file.
	 * 
	 * @param data :Color file context.
	 * 
	 * @return : Always returns true.
	 */
	public boolean parseColorConfigFile(byte[] data) {
		JkxInputStream source = new JkxInputStream(data);
		
		List<JkxInputStream> lines = source.splitLines();
		
		// Lines are handled in order, so a key that appears twice keeps the value from its last
		// line that has a value.
		for(JkxInputStream line : lines) {
			
			// The key is read with readString(61) and the rest of the line with readString(). A
			// line with no value is skipped before its key is looked at.
			String key = line.readString(61);
			String value = line.readString();
			
			if(null == value || value.length() == 0) {
				continue;
			}
			
			// Keys match case-insensitively. A key not in this list leaves -1 and the line is
			// ignored.
			int colorIndex = -1;
			if(key.compareToIgnoreCase("Background") == 0)
				colorIndex = BackgroundColorIndex;
			else if(key.compareToIgnoreCase("MainMenuback") == 0)
				colorIndex = MainMenubackColorIndex;
			else if(key.compareToIgnoreCase("DivisionColor") == 0)
				colorIndex = DivisionColorIndex;
			else if(key.compareToIgnoreCase("TabSelectedBack") == 0)
				colorIndex = TabSelectedBackColorIndex;
			else if(key.compareToIgnoreCase("TabTitleBack") == 0)
				colorIndex = TabTitleBackColorIndex;
			else if(key.compareToIgnoreCase("QuoteModifyColor") == 0)
				colorIndex = QuoteModifyColorIndex;
			else if(key.compareToIgnoreCase("NormalTextColor") == 0)
				colorIndex = NormalTextColorIndex;
			else if(key.compareToIgnoreCase("VolumeColor") == 0)
				colorIndex = VolumeColorIndex;
			else if(key.compareToIgnoreCase("Volume2Color") == 0)
				colorIndex = Volume2ColorIndex;
			else if(key.compareToIgnoreCase("PriceUpColor") == 0)
				colorIndex = PriceUpColorIndex;
			else if(key.compareToIgnoreCase("PriceDownColor") == 0)
				colorIndex = PriceDownColorIndex;
			else if(key.compareToIgnoreCase("GridColor") == 0)
				colorIndex = GridColorIndex;
			else if(key.compareToIgnoreCase("MA1Color") == 0)
				colorIndex = MA1ColorIndex;
			else if(key.compareToIgnoreCase("MA2Color") == 0)
				colorIndex = MA2ColorIndex;
			else if(key.compareToIgnoreCase("MA3Color") == 0)
				colorIndex = MA3ColorIndex;
			else if(key.compareToIgnoreCase("MA4Color") == 0)
				colorIndex = MA4ColorIndex;
			else if(key.compareToIgnoreCase("MA5Color") == 0)
				colorIndex = MA5ColorIndex;
			else if(key.compareToIgnoreCase("MA6Color") == 0)
				colorIndex = MA6ColorIndex;
			else if(key.compareToIgnoreCase("TitleColor") == 0)
				colorIndex = TitleColorIndex;
			else if(key.compareToIgnoreCase("TitleBkColor") == 0)
				colorIndex = TitleBkColorIndex;
			else if(key.compareToIgnoreCase("PriceTitleColor") == 0)
				colorIndex = PriceTitleColorIndex;
			else if(key.compareToIgnoreCase("PriceFixColor") == 0)
				colorIndex = PriceFixColorIndex;
			else if(key.compareToIgnoreCase("PriceChangeFieldColor") == 0)
				colorIndex = PriceChangeFieldColorIndex;
			else if(key.compareToIgnoreCase("PriceUpDownHaveColor") == 0)
				colorIndex = PriceUpDownHaveColorIndex;
			else if(key.compareToIgnoreCase("QuoteModifyBackColor") == 0)
				colorIndex = QuoteModifyBackColorIndex;
			
			if(colorIndex < 0)
				continue;
			
			int colorValue = 0;
			try {
				// Only a lowercase "0x" prefix selects hex. Any other value, including one with an
				// uppercase prefix, goes to the decimal branch.
				if(value.startsWith("0x")) {
					value = value.substring(2);
					value = value.trim();
					// Parsing as a long lets eight-digit hex values above Integer.MAX_VALUE
					// through. The cast keeps the low 32 bits, so 0xFF000000 becomes a negative
					// int.
					long temp = Long.parseLong(value, 16);
					colorValue = (int)temp;
					
					//把BGR转成RGB
					int bgrColor = colorValue;
					// Swaps the lowest and third-lowest bytes and keeps the other two. For
					// 0x00FF8040, bgrColor becomes 0x00008000, then bu is 0xFF, giving 0x000080FF.
					// Then 0x40 is shifted to 0x400000 and ORed in, for 0x004080FF.
					bgrColor &= 0xff00ff00;
					int bu = (colorValue & 0xff0000) / 0x10000;
					bgrColor |= bu;
					
					colorValue &= 0xff;
					colorValue *= 0x10000;
					colorValue |= bgrColor;
					
				} else {
					// Decimal values are stored as given, without the byte swap.
					colorValue = (int)Long.parseLong(value);
				}
			} catch (Exception e) {
				// After a parse failure colorValue is still 0, so the key's slot is set to 0
				// rather than left as it was.
				e.printStackTrace();
			}
			
			mColorList[colorIndex] = colorValue;
		}
		
		return true;
	}
	
	/**
	 * Get color
	 * 
	 * @param colorIndex : ColorIndex, all color index is defined in this Class.
	 * 
	 * @return the color value, or 0 if the index is out of range.
	 */
	public int getColor(int colorIndex) {
		// Valid indexes are 0 to 24, matching the constants below.
		if(colorIndex >= 0 && colorIndex < MAX_COLOR_INDEX) {
			return mColorList[colorIndex];
		}
		return 0;
	}
	
	/**
	 * A null cell gets 0. Columns 5 and 25 are coloured by sign, with zero counted as up. Column 8
	 * is coloured by a leading '↓'. Other cells updated within the last 3000 ms get the modify
	 * colour. Otherwise they get the fixed colour if their column is in FixColumns, or the change
	 * colour if not.
	 */
	public int getCellColor(StockTitleItem titleItem, StockCellItem cellItem) {
		if(cellItem == null)
			return 0;
		// titleItem must be non-null; only cellItem is checked.
		int titleId = titleItem.titleId;
		ColorManager manager = ColorManager.shareInstance();
		if((titleId == 5) || (titleId == 25)) {
			//涨跌幅
			try {
				// For example, "-1.5" gives the down colour and "0.00" the up colour. Text such as
				// "--" fails to parse and also gives the up colour.
				float fChange = Float.parseFloat(cellItem.cellContent);
				if(fChange >= 0) {
					//涨
					return manager.getColor(ColorManager.PriceUpColorIndex);
				} else {
					//跌
					return manager.getColor(ColorManager.PriceDownColorIndex);
				}
			} catch(NumberFormatException nfe) {
				//可能没有正负值
				return manager.getColor(ColorManager.PriceUpColorIndex);
			}
		} else if(titleId == 8) {
			//现手
			String s = cellItem.cellContent;
			// cellContent must be non-null here. Any first character other than the arrow, and
			// also an empty string, gives the up colour.
			if(s.startsWith("↓")) {
				return manager.getColor(ColorManager.PriceDownColorIndex);
			} else {
				return manager.getColor(ColorManager.PriceUpColorIndex);
			}
		} else {
			//判断是否是不变色列
			long elapsed = System.currentTimeMillis() - cellItem.timeMillis;
			// elapsed is in milliseconds. A timeMillis of 0 makes elapsed huge, so the cell never
			// gets the modify colour. A timestamp in the future makes elapsed negative, so the
			// cell does get it.
			if(elapsed < 3000) {
				//如果距现在不超过3s
				return manager.getColor(ColorManager.QuoteModifyColorIndex);
			} else {
				// Linear scan of the 22 fixed column ids.
				for(int i = 0; i < FixColumns.length; i++) {
					if(FixColumns[i] == titleId) {
						return manager.getColor(ColorManager.PriceFixColorIndex);
					}
				}
				return manager.getColor(ColorManager.PriceChangeFieldColorIndex);
			}
		}
	}
	
	/**
	 * Column ids whose cells get the PriceFixColorIndex colour once they are past the 3000 ms
	 * modify window.
	 */
	private static int[] FixColumns = {
		1, 2, 9, 11, 18, 19, 20, 21, 22, 23, 24, 27, 28, 32, 42, 43, 44, 45, 46, 47, 48, 49
	};
	
	/**
	 * Indexed by the *ColorIndex constants and sized MAX_COLOR_INDEX in the constructor.
	 */
	private int[] mColorList;
	
	public static final int MainMenubackColorIndex = 1;
	public static final int DivisionColorIndex = 2;
	public static final int TabSelectedBackColorIndex = 3;
	public static final int TabTitleBackColorIndex = 4;
	public static final int QuoteModifyColorIndex = 5;
	public static final int NormalTextColorIndex = 6;
	public static final int VolumeColorIndex = 7;
	public static final int Volume2ColorIndex = 8;
	public static final int PriceUpColorIndex = 9;
	public static final int PriceDownColorIndex = 10;
	public static final int GridColorIndex = 11;
	public static final int MA1ColorIndex = 12;
	public static final int MA2ColorIndex = 13;
	public static final int MA3ColorIndex = 14;
	public static final int MA4ColorIndex = 15;
	public static final int MA5ColorIndex = 16;
	public static final int MA6ColorIndex = 17;
	public static final int TitleColorIndex = 18;
	public static final int TitleBkColorIndex = 19;
	public static final int PriceTitleColorIndex = 20;
	public static final int PriceFixColorIndex = 21;
	public static final int PriceChangeFieldColorIndex = 22;
	public static final int PriceUpDownHaveColorIndex = 23;
	public static final int QuoteModifyBackColorIndex = 24;
	/**
	 * The constants run from 0 to 24 without gaps, so each one has its own slot in mColorList.
	 */
	public static final int BackgroundColorIndex = 0;
	
	/**
	 * Length of mColorList and the exclusive upper bound that getColor checks. Any new index
	 * constant must stay below this, or this value must grow.
	 */
	public static final int MAX_COLOR_INDEX = 25;
}
