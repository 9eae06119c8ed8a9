package com.dranovan.classifieds.model;

/** One of the member's Pinterest boards, as the Pinterest API lists them. */
public class PinterestBoard {
    public String id;
    public String name;
    public String url;
}
