/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.core;

import android.content.Context;

/** The account in use (the help center's URL) and the user's identity. */
public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private ProviderStore providerStore;
    Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        providerStore = new ProviderStore();
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /** Null until init has run. */
    public ProviderStore provider() {
        return providerStore;
    }
}
