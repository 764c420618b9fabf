package raldeto.qolor.in;

public class LinkConfig {

    // Website base domain
    public static final String BASE_URL = "https://battle-arena.example";

    /* ---------------------- DOMAIN LINKS ---------------------- */
    public static final String WEBSITE_HTTP_URL        =   "https://battle-arena.example";
    public static final String WEBSITE_HTTPS_URL        =   "https://battle-arena.example";

    // WebView main pages
    public static final String HOME_URL                = "https://battle-arena.example/home.php";
    public static final String LOGIN_URL               = "https://battle-arena.example/login.php";
    public static final String PROFILE_URL             = "https://battle-arena.example/profile.php";
    public static final String PREMIUM_URL             = "https://battle-arena.example/subscribe.php";
    public static final String MATCHES_URL             = "https://battle-arena.example/matchsection.php?success=1";
    public static final String TERMS_URL               = "https://battle-arena.example/page.php?page=terms";
    public static final String PRIVACY_POLICY_URL      = "https://battle-arena.example/page.php?page=privacy-policy";

    // API Endpoints
    public static final String CHECK_UPDATES_URL       = "https://battle-arena.example/api/check_updates.php";
    public static final String UPDATE_DIAMONDS_URL     = "https://battle-arena.example/update_diamonds.php";
}
