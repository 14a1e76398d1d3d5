/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

public class RequestConfiguration {
    /** An existing request to show; without it the screen starts a new one. */
    public static final String EXTRA_REQUEST_ID = "request.id";
    public static final String EXTRA_TAGS = "request.tags";
    /** A LinkedHashMap of field id to value. */
    public static final String EXTRA_CUSTOM_FIELDS = "request.custom_fields";

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder withRequestId(String requestId) {
            extras.putString(EXTRA_REQUEST_ID, requestId);
            return this;
        }

        public Builder withTags(String... tags) {
            extras.putStringArray(EXTRA_TAGS, tags);
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            LinkedHashMap<Long, Object> values = new LinkedHashMap<>();
            for (CustomField field : customFields) {
                values.put(field.getId(), field.getValue());
            }
            extras.putSerializable(EXTRA_CUSTOM_FIELDS, values);
            return this;
        }

        public Configuration config() {
            return new Configuration(extras);
        }

        public Intent intent(Context context) {
            return config().intent(context, RequestActivity.class);
        }
    }
}
