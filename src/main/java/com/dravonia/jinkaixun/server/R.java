package com.dravonia.jinkaixun.server;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131623975;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689478;
        public static final int AppTheme = 2131689479;

        private style() {}
    }
}
