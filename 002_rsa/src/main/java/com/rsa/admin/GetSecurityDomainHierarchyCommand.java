/*
 * Builds a tree of SecurityDomainHierarchyDTO nodes from the flat collection of relations that
 * getTopLevelSecurityDomainRelations returns for one domain GUID. performExecute makes two passes
 * over that collection. The first creates one DTO per domain GUID and groups child DTOs by parent
 * GUID; the second attaches the children arrays and parent links. The node with no parent becomes
 * domainHierarchy, which callers read after execute or copy from another instance with copyResult.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class GetSecurityDomainHierarchyCommand extends TargetableCommand {

    protected byte getTxOption() {
        return 0;
    }

    private String guid = null;
    /**
     * Root of the built tree; its children arrays hold the same DTO objects that idToDTO holds, so
     * the whole hierarchy is reachable from it.
     */
    private SecurityDomainHierarchyDTO domainHierarchy = null;
    private static final long serialVersionUID = 7573511526898777278L;

    protected byte getCmdCategory() {
        return 66;
    }

    public void execute() throws InvalidArgumentException, DataNotFoundException, CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws InvalidArgumentException, DataNotFoundException {
        try {
            SecurityDomainAdministration sda = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

            Collection relationships = sda.getTopLevelSecurityDomainRelations(GUID.parse(this.guid));
            Iterator relationshiperator = relationships.iterator();
            // Both maps are keyed by GUID objects, so matching parents to children depends on GUID
            // equals and hashCode.
            Map idToDTO = new HashMap();
            Map parentToItsChildren = new HashMap();
            while (relationshiperator.hasNext()) {
                SecurityDomainRelation csdr = (SecurityDomainRelation) relationshiperator.next();
                SecurityDomainHierarchyDTO dto = null;
                // A domain that is met again reuses its DTO, so each GUID maps to one node.
                dto = (SecurityDomainHierarchyDTO) idToDTO.get(csdr.getGuid());
                if (null == dto) {
                    // No dto for this node yet, make one.
                    dto = new SecurityDomainHierarchyDTO();

                    dto.setGuid(csdr.getGuid().getTypedGuid());
                    dto.setName(csdr.getName());
                    dto.setVisible(csdr.isVisible());
                    idToDTO.put(csdr.getGuid(), dto);
                }
                GUID parentId = csdr.getParent();

                // record the parent/child relationship.
                if (null != parentId) {
                    List children = (List) parentToItsChildren.get(parentId);
                    if (null == children) {
                        children = new LinkedList();
                        parentToItsChildren.put(parentId, children);
                    }
                    // Children are listed in the order their relations are met, whether or not the
                    // parent has been seen yet.
                    children.add(dto);
                }
            }
            // Okay, now we have records for nodes and parent to children info.
            // Let's fill in the DTOs with the children info.
            relationshiperator = relationships.iterator();
            while (relationshiperator.hasNext()) {
                SecurityDomainRelation csdr = (SecurityDomainRelation) relationshiperator.next();
                SecurityDomainHierarchyDTO dto =
                        (SecurityDomainHierarchyDTO) idToDTO.get(csdr.getGuid());
                List children = (List) parentToItsChildren.get(csdr.getGuid());
                if (null != children) {
                    dto.setChildren((SecurityDomainHierarchyDTO[]) children.toArray(new SecurityDomainHierarchyDTO[0]));
                } else {
                    // Leaf domains get an empty array, never null.
                    dto.setChildren(new SecurityDomainHierarchyDTO[0]);
                }
                // if this domain has a parent, record that, otherwise, it is
                // the root node.
                if (null != csdr.getParent()) {
                    dto.setParent(csdr.getParent().getTypedGuid());
                } else {
                    dto.setTopLevel(true);
                    dto.setParent(null);
                    // Example: relations A with no parent, B under A and C under B give A the
                    // children [B], B the children [C], C none, and A as the stored root. If
                    // several relations lack a parent, the last one met is kept; if none does, the
                    // run does not assign this field.
                    this.domainHierarchy = dto;
                }
            }
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    protected void copyResult(TargetableCommand cmd) {
        // The cast fails for any other command class.
        this.domainHierarchy = ((GetSecurityDomainHierarchyCommand) cmd).getDomainHierarchy();
    }

    protected boolean isReadyToCallExecute() {
        // Any non-null string passes; its content is checked only by GUID.parse and the service in
        // performExecute.
        if (null == guid) {
            return false;
        }
        return true;
    }

    public void reset() {
        domainHierarchy = null;
        guid = null;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public SecurityDomainHierarchyDTO getDomainHierarchy() {
        return domainHierarchy;
    }

    public void setDomainHierarchy(SecurityDomainHierarchyDTO hierarchy) {
        domainHierarchy = hierarchy;
    }

}
