// Stand-in for the Zendesk messaging SDK's zendesk.messaging.android.DefaultMessagingFactory
// (not served by any registry).
package zendesk.messaging.android

import zendesk.android.messaging.MessagingFactory

class DefaultMessagingFactory : MessagingFactory
