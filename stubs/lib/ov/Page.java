// Stand-in for the Zendesk Support SDK's help-center page type, under the name that the SDK's
// decompiled help-center presenter gives it (not served by any registry).
package ov;

public class Page {
}
