/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

import java.util.Date;
import java.util.List;

/** A ticket: its comments run oldest first. */
public class Request {
    private final String id;
    private final String subject;
    private final RequestStatus status;
    private final Date updatedAt;
    private final List<Comment> comments;
    private final List<User> lastCommentingAgents;

    Request(String id, String subject, RequestStatus status, Date updatedAt, List<Comment> comments,
            List<User> lastCommentingAgents) {
        this.id = id;
        this.subject = subject;
        this.status = status;
        this.updatedAt = updatedAt;
        this.comments = comments;
        this.lastCommentingAgents = lastCommentingAgents;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Comment getFirstComment() {
        return comments.get(0);
    }

    public Comment getLastComment() {
        return comments.get(comments.size() - 1);
    }

    public Integer getCommentCount() {
        return comments.size();
    }

    /** The agents who commented, the most recent first. */
    public List<User> getLastCommentingAgents() {
        return lastCommentingAgents;
    }
}
