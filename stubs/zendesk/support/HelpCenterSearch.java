/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

public class HelpCenterSearch {
    final String query;

    private HelpCenterSearch(String query) {
        this.query = query;
    }

    public static class Builder {
        private String query;

        public Builder withQuery(String query) {
            this.query = query;
            return this;
        }

        public HelpCenterSearch build() {
            return new HelpCenterSearch(query);
        }
    }
}
