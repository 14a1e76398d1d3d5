/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.core;

import com.zendesk.service.ZendeskCallback;

/** The device the help desk sends the identified user's push messages to. */
public class PushRegistrationProvider {
    private String deviceIdentifier;

    public void registerWithDeviceIdentifier(String identifier, ZendeskCallback<String> callback) {
        if (Zendesk.INSTANCE.identity == null) {
            callback.fail("Unauthorized", "No identity set");
            return;
        }
        deviceIdentifier = identifier;
        callback.succeed(identifier);
    }

    public void unregisterDevice(ZendeskCallback<Void> callback) {
        if (deviceIdentifier == null) {
            callback.fail("Not Found", "No device registered");
            return;
        }
        deviceIdentifier = null;
        callback.succeed(null);
    }
}
