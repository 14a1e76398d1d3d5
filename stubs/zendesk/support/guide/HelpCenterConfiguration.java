/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import zendesk.configurations.Configuration;

public class HelpCenterConfiguration {
    public static final String EXTRA_SECTION_IDS = "help_center.section_ids";
    public static final String EXTRA_CONTACT_US_VISIBLE = "help_center.contact_us_visible";
    public static final String EXTRA_CONVERSATIONS_MENU = "help_center.conversations_menu";

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder withShowConversationsMenuButton(boolean show) {
            extras.putBoolean(EXTRA_CONVERSATIONS_MENU, show);
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            extras.putBoolean(EXTRA_CONTACT_US_VISIBLE, visible);
            return this;
        }

        /** Only the articles of these sections are shown. */
        public Builder withArticlesForSectionIds(List<Long> sectionIds) {
            long[] ids = new long[sectionIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = sectionIds.get(i);
            }
            extras.putLongArray(EXTRA_SECTION_IDS, ids);
            return this;
        }

        public Intent intent(Context context, Configuration... configs) {
            return new Configuration(extras).intent(context, HelpCenterActivity.class, configs);
        }
    }
}
