/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

/** A ticket field value, keyed by the field's id. */
public class CustomField {
    private final Long id;
    private final Object value;

    public CustomField(Long id, Object value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public Object getValue() {
        return value;
    }
}
