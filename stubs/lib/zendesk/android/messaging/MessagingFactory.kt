// Stand-in for the Zendesk messaging SDK's factory type (not served by any registry).
package zendesk.android.messaging

interface MessagingFactory
