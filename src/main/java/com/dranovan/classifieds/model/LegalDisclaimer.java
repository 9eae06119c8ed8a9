package com.dranovan.classifieds.model;

/**
 * A notice shown under a listing's details (for example on the legality of selling livestock).
 */
public class LegalDisclaimer {

    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
