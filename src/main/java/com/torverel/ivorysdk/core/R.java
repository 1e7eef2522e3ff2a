package com.torverel.ivorysdk.core;

public final class R {

    public final static class layout {
        public final static int ivorydebugfragment          = 0x7f0d00a2;
        public final static int layout_privacy_button       = 0x7f0d00a3;
        public final static int privacycenterfragment       = 0x7f0d0191;
        public final static int webviewfragment             = 0x7f0d01c3;

        private layout() {}
    }

    public final static class id {
        public final static int button                      = 0x7f0a0187;
        public final static int buttonClose                 = 0x7f0a018c;
        public final static int glSurfaceViewID             = 0x7f0a02e9;
        public final static int icon                        = 0x7f0a037d;
        public final static int imagePrivacyLogo            = 0x7f0a038b;
        public final static int layoutButtons               = 0x7f0a03ad;
        public final static int text                        = 0x7f0a06e8;
        public final static int textSubtitle                = 0x7f0a06ee;
        public final static int textTitle                   = 0x7f0a06ef;
        public final static int topBar                      = 0x7f0a0729;
        public final static int webView                     = 0x7f0a07d8;

        private id() {}
    }

    public final static class drawable {
        public final static int background_button    = 0x7f08010f;
        public final static int ic_close             = 0x7f080209;
        public final static int ic_do_not_sell       = 0x7f080217;
        public final static int ic_privacy_center    = 0x7f08024e;
        public final static int ic_privacy_policy    = 0x7f08024f;
        public final static int ic_privacy_prefs     = 0x7f080250;
        public final static int ic_requests          = 0x7f080255;
        public final static int ic_terms             = 0x7f08026c;

        private drawable() {}
    }

    public final static class string {
        public final static int app_name                    = 0x7f130069;

        private string() {}
    }

    public final static class color {
        public final static int privacy_center_background   = 0x7f0603ef;
        public final static int privacy_center_close_button = 0x7f0603f0;
        public final static int privacy_center_text         = 0x7f0603f1;

        private color() {}
    }

    private R() {}
}
