// Stand-in for the Twilio Conversations SDK's content template (not served), named by the SDK's
// decompiled ContentTemplatesResponse.
package com.twilio.conversations.content

class ContentTemplate
