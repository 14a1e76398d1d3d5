/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import java.util.Locale;

import zendesk.core.Zendesk;

/** Help center and requests of the account Zendesk was initialized with. */
public enum Support {
    INSTANCE;

    private SupportProviders providers;

    public void init(Zendesk zendesk) {
        providers = new SupportProviders(zendesk);
    }

    /** The help center document has one language: it is served as is whatever the locale. */
    public void setHelpCenterLocaleOverride(Locale locale) {
    }

    /** Null until init has run. */
    public SupportProviders provider() {
        return providers;
    }
}
