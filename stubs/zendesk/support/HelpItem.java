/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

/** One row of the help center: a category, a section or an article. */
public class HelpItem {
    static final int CATEGORY = 1;
    static final int SECTION = 2;
    static final int ARTICLE = 3;

    private final int viewType;
    private final Long id;
    private final String name;

    HelpItem(int viewType, Long id, String name) {
        this.viewType = viewType;
        this.id = id;
        this.name = name;
    }

    public int getViewType() {
        return viewType;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
