// Stand-in for the Twilio Conversations SDK's content template variable (not served): a name and
// its default value.
package com.twilio.conversations.content

class ContentTemplateVariable(val name: String, val value: String)
