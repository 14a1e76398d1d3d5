/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import zendesk.core.Zendesk;

public class SupportProviders {
    private final HelpCenterProvider helpCenterProvider;
    private final RequestProvider requestProvider;

    SupportProviders(Zendesk zendesk) {
        helpCenterProvider = new HelpCenterProvider(zendesk);
        requestProvider = new RequestProvider(zendesk);
    }

    public HelpCenterProvider helpCenterProvider() {
        return helpCenterProvider;
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
