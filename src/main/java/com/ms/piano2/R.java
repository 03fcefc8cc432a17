package com.ms.piano2;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class raw {
        public static final int opening_sound=0x7f030000;
    }
    public static final class string {
        public static final int app_downloading=0x7f05003c;
        public static final int app_name=0x7f05003f;
        public static final int cancel=0x7f050001;
        public static final int douban=0x7f050028;
        public static final int download_faield=0x7f05003b;
        public static final int dropbox=0x7f050032;
        public static final int email=0x7f050023;
        public static final int evernote=0x7f05002a;
        public static final int facebook=0x7f05001f;
        public static final int failed_to_start_incentive_page=0x7f05003a;
        public static final int finish=0x7f050002;
        public static final int flickr=0x7f050030;
        public static final int foursquare=0x7f05002d;
        public static final int g_class_name=0x7f050000;
        public static final int google_plus_client_inavailable=0x7f050014;
        public static final int googleplus=0x7f05002c;
        public static final int incentive_title=0x7f050039;
        public static final int instagram=0x7f050034;
        public static final int instagram_client_inavailable=0x7f050017;
        public static final int kaixin=0x7f050022;
        public static final int linkedin=0x7f05002b;
        public static final int list_friends=0x7f05000a;
        public static final int mingdao=0x7f050037;
        public static final int mingdao_share_content=0x7f05003d;
        public static final int multi_share=0x7f050006;
        public static final int neteasemicroblog=0x7f050027;
        public static final int pinterest=0x7f05002f;
        public static final int pinterest_client_inavailable=0x7f050016;
        public static final int pull_to_refresh=0x7f05000c;
        public static final int qq=0x7f05002e;
        public static final int qq_client_inavailable=0x7f050015;
        public static final int qzone=0x7f05001b;
        public static final int refreshing=0x7f05000e;
        public static final int release_to_refresh=0x7f05000d;
        public static final int renren=0x7f050021;
        public static final int select_one_plat_at_least=0x7f050009;
        public static final int shake2share=0x7f05000f;
        public static final int share=0x7f050005;
        public static final int share_canceled=0x7f050008;
        public static final int share_completed=0x7f050007;
        public static final int share_failed=0x7f05000b;
        public static final int share_to=0x7f050004;
        public static final int share_to_mingdao=0x7f05003e;
        public static final int share_to_qzone=0x7f050038;
        public static final int sharing=0x7f050003;
        public static final int shortmessage=0x7f050024;
        public static final int sinaweibo=0x7f050019;
        public static final int sohumicroblog=0x7f050025;
        public static final int sohusuishenkan=0x7f050026;
        public static final int tencentweibo=0x7f05001a;
        public static final int tumblr=0x7f050031;
        public static final int twitter=0x7f050020;
        public static final int vkontakte=0x7f050033;
        public static final int website=0x7f050011;
        public static final int wechat=0x7f05001c;
        public static final int wechat_client_inavailable=0x7f050013;
        public static final int wechatfavorite=0x7f05001e;
        public static final int wechatmoments=0x7f05001d;
        public static final int weibo_oauth_regiseter=0x7f050010;
        public static final int weibo_upload_content=0x7f050012;
        public static final int yixin=0x7f050035;
        public static final int yixin_client_inavailable=0x7f050018;
        public static final int yixinmoments=0x7f050036;
        public static final int youdao=0x7f050029;
    }
    public static final class style {
        public static final int Transparent=0x7f060000;
    }
}
