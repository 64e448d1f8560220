package com.rsa.ims.admin.impl;

import com.rsa.admin.Converter;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.identity.GroupSearchAdministration;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Paged group searches. The groups are found by the group administration;
 * this class cuts the page the request asks for and hands it back as
 * command-layer group objects.
 */
public class GroupSearchAdministrationImpl implements GroupSearchAdministration {

    private GroupAdministration groupAdmin;

    public void setGroupAdministration(GroupAdministration groupAdministration) {
        this.groupAdmin = groupAdministration;
    }

    /**
     * Searches the groups of the identity source groupId, seen from domainId,
     * with the filter and the system filter sortFilter.
     */
    public PagedSearchResult searchPaged(GUID domainId, boolean recursive, GUID groupId, Filter filter,
            Filter sortFilter, PagedSearchRequest request)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        return page(groupAdmin.search(domainId, recursive, groupId, filter, sortFilter, Integer.MAX_VALUE), request);
    }

    /**
     * Gives the direct member groups of the group groupId held in the
     * identity source domainId.
     */
    public PagedSearchResult getMemberGroupsForGroup(GUID domainId, GUID groupId, PagedSearchRequest request)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        return page(groupAdmin.getGroups(domainId, groupId), request);
    }

    /**
     * Sorts the groups by name when the request names a sort field, and
     * gives the page that starts at the request's offset and holds at most
     * its page size, with the total number of groups found.
     */
    private PagedSearchResult page(Group[] groups, PagedSearchRequest request) {
        if (request.getSortFieldName() != null) {
            final boolean descending = "desc".equalsIgnoreCase(request.getOrderBy());
            Arrays.sort(groups, new Comparator<Group>() {
                public int compare(Group g1, Group g2) {
                    int order = String.CASE_INSENSITIVE_ORDER.compare(g1.getName(), g2.getName());
                    return descending ? -order : order;
                }
            });
        }
        int from = Math.min(Math.max(request.getOffset(), 0), groups.length);
        int to = Math.min(from + request.getPageSize(), groups.length);
        GroupDTO[] page = new GroupDTO[to - from];
        String[] guids = new String[page.length];
        for (int i = 0; i < page.length; i++) {
            page[i] = Converter.convert(groups[from + i]);
            guids[i] = page[i].getGuid();
        }
        PagedSearchResult result = new PagedSearchResult(groups.length, guids, page);
        result.setPagedResult(page);
        result.setPageSize(request.getPageSize());
        result.setHasMore(to < groups.length);
        return result;
    }
}
