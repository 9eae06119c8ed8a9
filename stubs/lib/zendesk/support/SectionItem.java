// Stand-in for the Zendesk Support SDK's help-center section item (zendesk.support.SectionItem;
// not served by any registry), named by the SDK's own help-center interfaces.
package zendesk.support;

public class SectionItem {
}
