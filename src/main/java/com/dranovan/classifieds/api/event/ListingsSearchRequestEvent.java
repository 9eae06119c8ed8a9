/*
 * Holds the paging, sort, seed, member and result-shape options shared by listing searches.
 * CommunityGraphQlParams reads perPage, pageNum, sort, seed and memberId from it.
 */
package com.dranovan.classifieds.api.event;

import java.util.List;

public class ListingsSearchRequestEvent extends RequestEvent {

    public List<String> requestIds;

    public String memberId;
    public int perPage;
    public int pageNum;
    public int tag;
    public int requestKey;
    public String seed;

    public boolean onlyQueryIds;
    public boolean onlyQueryIdsAndLocation;
    public boolean isPostingLimitCheck;

    public boolean mergeAndUpdateLocal;
    public boolean featured;
    public boolean includeSold;
    public boolean forceNoSold;
    public String sort;
}
