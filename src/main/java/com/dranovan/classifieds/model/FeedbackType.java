package com.dranovan.classifieds.model;

/**
 * One kind of feedback a member can pick on the feedback form: its type and the name the form shows (and
 * writes into the email).
 */
public class FeedbackType {
    public enum Type {
        FeatureRequest, Suggestion, Compliments, Other
    }

    private final Type type;
    private final String name;

    public FeedbackType(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
