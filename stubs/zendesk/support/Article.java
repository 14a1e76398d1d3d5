/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

public class Article {
    private final Long id;
    private final String title;
    private final String body;

    Article(Long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** HTML. */
    public String getBody() {
        return body;
    }
}
