/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zendesk.core.Zendesk;

public class HelpCenterProvider {
    private final Zendesk zendesk;

    HelpCenterProvider(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    /** Every category, section and article, each followed by what it holds. */
    public void getHelp(HelpRequest request, ZendeskCallback<List<HelpItem>> callback) {
        // The request is ignored; the SDK's help request can limit the result to chosen categories
        // or sections.
        HelpDesk helpDesk = HelpDesk.read(zendesk.getZendeskUrl(), callback);
        if (helpDesk != null) {
            callback.succeed(helpDesk.helpItems);
        }
    }

    public void getArticles(Long sectionId, ZendeskCallback<List<Article>> callback) {
        HelpDesk helpDesk = HelpDesk.read(zendesk.getZendeskUrl(), callback);
        if (helpDesk == null) {
            return;
        }
        List<Article> articles = helpDesk.articlesBySection.get(sectionId);
        if (articles == null) {
            callback.fail("Not Found", "No section " + sectionId);
        } else {
            callback.succeed(articles);
        }
    }

    /** Articles whose title or body contains the query, ignoring case. */
    public void searchArticles(HelpCenterSearch search, ZendeskCallback<List<SearchArticle>> callback) {
        HelpDesk helpDesk = HelpDesk.read(zendesk.getZendeskUrl(), callback);
        if (helpDesk == null) {
            return;
        }
        // Matching is done here by substring; the SDK sends the query to the help center's server
        // search.
        String query = search.query.toLowerCase(Locale.ROOT);
        List<SearchArticle> found = new ArrayList<>();
        for (Article article : helpDesk.allArticles()) {
            if (article.getTitle().toLowerCase(Locale.ROOT).contains(query)
                    || article.getBody().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(new SearchArticle(article));
            }
        }
        callback.succeed(found);
    }

    public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
        HelpDesk helpDesk = HelpDesk.read(zendesk.getZendeskUrl(), callback);
        if (helpDesk == null) {
            return;
        }
        for (Article article : helpDesk.allArticles()) {
            if (article.getId().equals(articleId)) {
                callback.succeed(article);
                return;
            }
        }
        callback.fail("Not Found", "No article " + articleId);
    }
}
