/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zendesk.configurations.Configuration;

public class ViewArticleConfiguration {
    public static final String EXTRA_ARTICLE_ID = "article.id";
    public static final String EXTRA_CONTACT_US_VISIBLE = "article.contact_us_visible";

    public static class Builder {
        private final Bundle extras = new Bundle();

        Builder withArticleId(long articleId) {
            extras.putLong(EXTRA_ARTICLE_ID, articleId);
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            extras.putBoolean(EXTRA_CONTACT_US_VISIBLE, visible);
            return this;
        }

        public Configuration config() {
            return new Configuration(extras);
        }

        public Intent intent(Context context, Configuration... configs) {
            return config().intent(context, ViewArticleActivity.class, configs);
        }
    }
}
