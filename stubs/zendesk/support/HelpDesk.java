/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The help-desk server: the JSON document at the account's URL (file: or http:), read afresh for each call.
 * It holds "categories" with "sections" with "articles", "users" ("agent" or not) and "requests" with "comments"
 * (times in epoch milliseconds); see stubs/zendesk/help_center.json.
 */
final class HelpDesk {
    final List<HelpItem> helpItems = new ArrayList<>();
    final Map<Long, List<Article>> articlesBySection = new LinkedHashMap<>();
    final List<Request> requests = new ArrayList<>();

    /** The document, or null once the callback has been told why it can't be read. */
    static HelpDesk read(String url, ZendeskCallback<?> callback) {
        try (InputStream in = new URL(url).openStream()) {
            // Any bad entry anywhere, such as an unknown status, fails every call here, since the
            // whole document is parsed each time; the SDK reads each kind of data from its own
            // server endpoint.
            return new HelpDesk(new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            callback.fail(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
            return null;
        }
    }

    private HelpDesk(JSONObject document) throws JSONException {
        JSONArray categories = document.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            helpItems.add(new HelpItem(HelpItem.CATEGORY, category.getLong("id"), category.getString("name")));
            JSONArray sections = category.getJSONArray("sections");
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                helpItems.add(new HelpItem(HelpItem.SECTION, section.getLong("id"), section.getString("name")));
                List<Article> articles = new ArrayList<>();
                articlesBySection.put(section.getLong("id"), articles);
                JSONArray items = section.getJSONArray("articles");
                for (int k = 0; k < items.length(); k++) {
                    JSONObject item = items.getJSONObject(k);
                    Article article = new Article(item.getLong("id"), item.getString("title"), item.getString("body"));
                    articles.add(article);
                    helpItems.add(new HelpItem(HelpItem.ARTICLE, article.getId(), article.getTitle()));
                }
            }
        }
        Map<Long, User> agents = new HashMap<>();
        JSONArray users = document.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getBoolean("agent")) {
                agents.put(user.getLong("id"), new User(user.getString("name")));
            }
        }
        JSONArray items = document.getJSONArray("requests");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            List<Comment> comments = new ArrayList<>();
            JSONArray commentItems = item.getJSONArray("comments");
            for (int j = 0; j < commentItems.length(); j++) {
                JSONObject comment = commentItems.getJSONObject(j);
                comments.add(new Comment(comment.getLong("author_id"), comment.getString("body"),
                        new Date(comment.getLong("created_at"))));
            }
            // Agents who commented, the most recent first.
            List<User> commentingAgents = new ArrayList<>();
            for (int j = comments.size() - 1; j >= 0; j--) {
                User agent = agents.get(comments.get(j).getAuthorId());
                if (agent != null && !commentingAgents.contains(agent)) {
                    commentingAgents.add(agent);
                }
            }
            requests.add(new Request(item.getString("id"), item.getString("subject"),
                    RequestStatus.valueOf(item.getString("status")), new Date(item.getLong("updated_at")),
                    comments, commentingAgents));
        }
    }

    List<Article> allArticles() {
        List<Article> all = new ArrayList<>();
        for (List<Article> articles : articlesBySection.values()) {
            all.addAll(articles);
        }
        return all;
    }
}
