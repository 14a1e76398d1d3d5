/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support.guide;

import android.app.Activity;

/** The article screen: a plain activity; its intent carries what its builder was given. */
public class ViewArticleActivity extends Activity {
    /** Settings for the article screens the help center opens. */
    public static ViewArticleConfiguration.Builder builder() {
        return new ViewArticleConfiguration.Builder();
    }

    public static ViewArticleConfiguration.Builder builder(long articleId) {
        return new ViewArticleConfiguration.Builder().withArticleId(articleId);
    }
}
