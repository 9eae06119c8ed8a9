// Stand-in for the Zendesk Support SDK's core entry point (zendesk.core.Zendesk), which no
// registry serves: it keeps the help-desk settings and the identity that the app hands it.
package zendesk.core;

import android.content.Context;

public final class Zendesk {
    public static final Zendesk INSTANCE = new Zendesk();

    private Context context;
    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private AnonymousIdentity identity;

    private Zendesk() {
    }

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.context = context.getApplicationContext();
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    /** True once init has been given a help-desk URL and an application id. */
    public boolean isInitialized() {
        return context != null && zendeskUrl != null && applicationId != null;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    public AnonymousIdentity getIdentity() {
        return identity;
    }
}
