// Stand-in for the Twilio Conversations SDK's page metadata of content templates (not served),
// named by the SDK's decompiled ContentTemplatesResponse.
package com.twilio.conversations.content

class ContentTemplatesMeta
