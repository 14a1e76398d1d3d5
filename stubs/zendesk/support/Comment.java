/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import java.util.Date;

/** A comment on a request, by the user or an agent. */
public class Comment {
    private final Long authorId;
    private final String body;
    private final Date createdAt;

    Comment(Long authorId, String body, Date createdAt) {
        this.authorId = authorId;
        this.body = body;
        this.createdAt = createdAt;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
