/*
 * Builds a tree of security domains for one realm from a flat collection of relations returned by
 * the SecurityDomainAdministration bean. performExecute parses the realm GUID string set through
 * setGuid, then makes two passes over the relations: the first creates one DTO per domain GUID and
 * groups DTOs under their parent GUID, the second attaches child arrays and parent links and picks
 * the root. The root DTO is held in domainHierarchy, which copyResult takes from another instance
 * and reset clears together with the input GUID. Library exceptions for bad GUIDs, missing data
 * and invalid arguments are rethrown as command-layer exception types.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainHierarchyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainRelation;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Admin Command.<BR>
 * 
 * Get the hierarchical structure of the security domains of a realm.
 */

public final class GetSecurityDomainHierarchyCommand extends
        TargetableCommand {
    private static final long serialVersionUID = 7573511526898777278L;

    /**
     * String form of the realm GUID; isReadyToCallExecute reports false while it is null.
     */
    private String guid = null;

    /**
     * Root of the built tree; stays null until performExecute meets a relation with no parent.
     */
    private SecurityDomainHierarchyDTO domainHierarchy = null;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget)
            throws InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException {

        try {

            // Get the admin
            SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");

            // Get the top level domain security domain relations
            GUID realmKey = GUID.parse(guid);
            // Each relation carries a domain GUID, name, visibility flag and a parent GUID that is
            // null for a domain with no parent.
            Collection<SecurityDomainRelation> relations = secDomAdmin
                    .getTopLevelSecurityDomainRelations(realmKey);

            // data structure storage for result
            Map<GUID, SecurityDomainHierarchyDTO> secDomains = new HashMap<GUID, SecurityDomainHierarchyDTO>();
            // Maps a parent GUID to the DTOs of its direct children; a domain with no children
            // gets no entry.
            Map<GUID, List<SecurityDomainHierarchyDTO>> secDomainChildren = new HashMap<GUID, List<SecurityDomainHierarchyDTO>>();

            // construct the collections
            for (SecurityDomainRelation bizDTO : relations) {
                // Looking up first means a GUID that appears in more than one relation still maps
                // to a single DTO, so each domain is one shared node.
                SecurityDomainHierarchyDTO cmdDTO = secDomains.get(bizDTO
                        .getGuid());
                if (cmdDTO == null) {
                    cmdDTO = new SecurityDomainHierarchyDTO();
                    cmdDTO.setGuid(bizDTO.getGuid().getTypedGuid());
                    cmdDTO.setName(bizDTO.getName());
                    cmdDTO.setVisible(bizDTO.isVisible());
                    secDomains.put(bizDTO.getGuid(), cmdDTO);
                }
                // register the domain as a child of its parent
                GUID parent = bizDTO.getParent();
                if (parent != null) {
                    List<SecurityDomainHierarchyDTO> children = secDomainChildren
                            .get(parent);
                    if (children == null) {
                        children = new LinkedList<SecurityDomainHierarchyDTO>();
                        secDomainChildren.put(parent, children);
                    }
                    // The same DTO instance held in secDomains goes into this list, so children
                    // attached in the second pass are also visible through it. For relations A (no
                    // parent), B (parent A) and C (parent A), the list under A ends as [B, C] in
                    // iteration order.
                    children.add(cmdDTO);
                }
            }

            // build up the hierarchical structure
            for (SecurityDomainRelation key : relations) {
                SecurityDomainHierarchyDTO cmdDTO = secDomains.get(key
                        .getGuid());
                List<SecurityDomainHierarchyDTO> children = secDomainChildren
                        .get(key.getGuid());
                if (children != null) {
                    cmdDTO.setChildren(children
                            .toArray(new SecurityDomainHierarchyDTO[children
                                    .size()]));
                } 
                else {
                    // Leaf domains receive an empty array rather than null.
                    cmdDTO
                            .setChildren(new SecurityDomainHierarchyDTO[0]);
                }
                if (key.getParent() != null) {
                    cmdDTO.setParent(key.getParent().getTypedGuid());
                }
                else {
                    cmdDTO.setTopLevel(true);
                    cmdDTO.setParent(null);
                    // If several relations have no parent, each one overwrites this field, so the
                    // one iterated last becomes the returned root.
                    domainHierarchy = cmdDTO;
                }
            }

        }
        catch (GUID.UnknownGUIDTypeException exc) {
            // The parse failure message is passed on together with the code INVALID_GUID.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException exc) {
            throw new DataNotFoundException(exc);
        }
        catch (com.rsa.common.InvalidArgumentException exc) {
            throw new InvalidArgumentException(exc);
        }

    }

    @Override
    protected void copyResult(TargetableCommand tc) {

        GetSecurityDomainHierarchyCommand result = (GetSecurityDomainHierarchyCommand) tc;
        this.domainHierarchy = result.getDomainHierarchy();
    }

    @Override
    protected boolean isReadyToCallExecute() {
        if (this.guid == null) {
            return false;
        }
        return true;
    }

    @Override
    public void reset() {
        this.domainHierarchy = null;
        this.guid = null;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String identifier) {
        this.guid = identifier;
    }

    public SecurityDomainHierarchyDTO getDomainHierarchy() {
        return domainHierarchy;
    }

    public void setDomainHierarchy(SecurityDomainHierarchyDTO argHierarchyDTO) {
        this.domainHierarchy = argHierarchyDTO;
    }
}
