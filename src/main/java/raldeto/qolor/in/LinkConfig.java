/*
 * Holds the page and API addresses, all built from one base URL read from the system property
 * qolor.base_url, with a default if it is unset. The property must be set before this class is
 * first loaded, because every constant is fixed during static initialization. Both WEBSITE
 * constants equal BASE_URL itself, and MainActivity uses them as prefixes to decide which links
 * stay inside the WebView.
 */
package raldeto.qolor.in;

public class LinkConfig {

    // Website base domain
    public static final String BASE_URL = System.getProperty("qolor.base_url", "https://battle-arena.example");

    /* ---------------------- DOMAIN LINKS ---------------------- */
    public static final String WEBSITE_HTTP_URL        =   BASE_URL;
    public static final String WEBSITE_HTTPS_URL        =   BASE_URL;

    // WebView main pages
    public static final String HOME_URL                = BASE_URL + "/home.php";
    public static final String LOGIN_URL               = BASE_URL + "/login.php";
    public static final String PROFILE_URL             = BASE_URL + "/profile.php";
    public static final String PREMIUM_URL             = BASE_URL + "/subscribe.php";
    public static final String MATCHES_URL             = BASE_URL + "/matchsection.php?success=1";
    public static final String TERMS_URL               = BASE_URL + "/page.php?page=terms";
    public static final String PRIVACY_POLICY_URL      = BASE_URL + "/page.php?page=privacy-policy";

    // API Endpoints
    public static final String CHECK_UPDATES_URL       = BASE_URL + "/api/check_updates.php";
    /**
     * This path sits at the site root, not under /api like CHECK_UPDATES_URL.
     */
    public static final String UPDATE_DIAMONDS_URL     = BASE_URL + "/update_diamonds.php";
}
