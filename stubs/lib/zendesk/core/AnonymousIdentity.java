// Stand-in for the Zendesk Support SDK's zendesk.core.AnonymousIdentity (not served by any
// registry): an identity with no name or e-mail.
package zendesk.core;

public class AnonymousIdentity {
}
