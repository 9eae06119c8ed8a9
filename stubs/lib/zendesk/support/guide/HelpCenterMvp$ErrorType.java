// Stand-in for the Zendesk Support SDK's help-center error kinds (not served by any registry),
// named as the SDK's decompiled help-center interfaces name it.
package zendesk.support.guide;

public enum HelpCenterMvp$ErrorType {
}
