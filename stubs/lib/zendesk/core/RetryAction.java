// Stand-in for the Zendesk Support SDK's zendesk.core.RetryAction (not served by any registry).
package zendesk.core;

public interface RetryAction {
}
