// Stand-in for the Zendesk Support SDK's result callback, under the name that the SDK's decompiled
// help-center interfaces (zendesk/support/guide) give it (not served by any registry).
package uq;

public interface RealmModelBinding {
}
