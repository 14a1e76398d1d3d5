/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.core.Zendesk;

public class RequestProvider {
    private final Zendesk zendesk;

    RequestProvider(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        HelpDesk helpDesk = HelpDesk.read(zendesk.getZendeskUrl(), callback);
        if (helpDesk != null) {
            callback.succeed(helpDesk.requests);
        }
    }
}
