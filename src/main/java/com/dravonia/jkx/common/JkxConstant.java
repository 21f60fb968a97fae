/*
 * Holds shared constants: the quote server host and port used by BasePresenter.connectToServer,
 * the SharedPreferences file name and the key strings stored in it, and the sizes of the overlay
 * indicator groups.
 */
package com.dravonia.jkx.common;

/**
 * 用   途： 项目中的常量
 */
public class JkxConstant {

    public static final String HOSTNAME = "app.quoteserver.example";
    public static final int PORT = 7779;

    // SharedPreferences本地存储
    public static final String SHAREDPREFERENCES_NAME = "com_zhonglian_jinkaixun_sharedpreferences";
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    public static final String IS_SAVE_PW = "is_save_pw";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "password";
    public static final String NONCE = "nonce";
    public static final String RESTART = "is_restart_app";

    public static final String HOME_PAGE_IS_BIG_TEXT_SIZE = "home_page_text_size";

    public static final String REMENBER_OPTIONAL = "remenber_optional";

    /**
     * SetCommonIndicatorDialog takes its group offsets from these sizes. In the indicator
     * array, trend items sit at positions 0-2, trading items at 3-4, and swing items start at 5.
     */
    public static final int SWING_INDICATOR_COUNT = 12;
    /**
     * The dialog adds these sizes to saved group-relative indices: a saved trading index 1 maps to
     * position 1 + 3 = 4, and a saved swing index 0 maps to 0 + 3 + 2 = 5. Changing either size
     * shifts every later group.
     */
    public static final int TRADING_INDICATOR_COUNT = 2;
    public static final int TREND_INDICATOR_COUNT = 3;

    public static final int NOT_USE_DRAW_COUNT = 44;
    public static final String PREFERENCE_IMEI = "pre_imei";

    /**
     * SetCommonIndicatorDialog saves under each of these keys the index within its own group, not
     * the position in the whole indicator array.
     */
    public static final String COMMON_TREND_INDICATOR = "common_trend_indicator";
    public static final String COMMON_TRADING_INDICATOR = "common_trading_indicator";
    public static final String COMMON_SWING_INDICATOR = "common_swing_indicator";

    public static final String COMMON_STYLE_INDICATOR = "common_style_indicator";

    /**
     * Key for the K-line period; SetPeriodPopup reads it with a default of 9 and writes the tapped
     * grid position.
     */
    public static final String COMMON_KLINE_PERIOD = "common_kline_period";
    public static final String COMMON_KLINE_DATA_COUNT = "common_kline_data_count";
    public static final String COMMON_TICK_DATA_COUNT = "common_tick_data_count";

    public static final String COMMON_DRAW_LINE_TYPE = "common_draw_line_type";
    public static final String COMMON_DRAW_LINE_COLOR = "common_draw_line_color";
    public static final String COMMON_DRAW_LINE_PROPORTION = "common_draw_line_proportion";
    public static final String COMMON_DRAW_LINE_STROKE = "common_draw_line_stroke";
    public static final String COMMON_DRAW_LINE_TEXTAT = "common_draw_line_textat";

}
