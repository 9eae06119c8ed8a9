// Stand-in for the Zendesk Support SDK's help-center configuration (not served by any registry).
package zendesk.support.guide;

public class HelpCenterConfiguration {
}
