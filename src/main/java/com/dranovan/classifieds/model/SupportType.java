package com.dranovan.classifieds.model;

/**
 * One kind of support a member can pick on the support form: its type and the name the form shows (and
 * writes into the email).
 */
public class SupportType {
    public enum Type {
        LoginIssues, AppCrashing, CantPostListing, SearchProblems, Other
    }

    private final Type type;
    private final String name;

    public SupportType(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
