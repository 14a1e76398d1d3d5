/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.core;

/** Who the help desk's answers are for. */
public interface Identity {
}
