// Stand-in for the Zendesk Support SDK's help-center view (not served by any registry), named as
// the SDK's decompiled help-center interfaces name it.
package zendesk.support.guide;

public interface HelpCenterMvp$View {
}
