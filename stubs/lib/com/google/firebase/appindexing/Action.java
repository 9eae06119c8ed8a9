// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.Action (App Indexing is not
// served): a user action of a type on a named object at a URL.
package com.google.firebase.appindexing;

/**
 * A final class here, whereas App Indexing's Action is an interface built through Action.Builder.
 */
public final class Action {
    private final String type;
    private final String objectName;
    private final String objectUrl;

    private Action(String type, String objectName, String objectUrl) {
        this.type = type;
        this.objectName = objectName;
        this.objectUrl = objectUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Action)) return false;
        Action action = (Action) other;
        return type.equals(action.type) && String.valueOf(objectName).equals(String.valueOf(action.objectName))
                && String.valueOf(objectUrl).equals(String.valueOf(action.objectUrl));
    }

    @Override
    public int hashCode() {
        return (type + "|" + objectName + "|" + objectUrl).hashCode();
    }

    public static final class Builder {
        private final String type;
        private String objectName;
        private String objectUrl;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.objectName = name;
            this.objectUrl = url;
            return this;
        }

        public Action build() {
            return new Action(type, objectName, objectUrl);
        }
    }
}
