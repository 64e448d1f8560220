/*
 * Translates between the admin Permission objects of an AdminRole and dal Permission records.
 * convertPermission turns each permission into records holding the action, resource names,
 * excluded attributes and a condition taken from the role's principal or group restriction.
 * ASSIGN_GROUP_MEMBERS becomes two records, GROUP/GROUP and GROUP/PRINCIPAL. convert reverses this
 * and folds the two group link types back into one ASSIGN_GROUP_MEMBERS.
 */
package com.rsa.ims.admin;

import com.rsa.common.PermissionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class PermissionConverter {
    private PermissionConverter() {
    }

    static Set<com.rsa.ims.admin.dal.Permission> convertPermission(AdminRole role) {
        Permission[] pArr = role.getPermissions();
        if (pArr == null) {
            return new HashSet();
        }
        HashSet permSet = new HashSet(pArr.length + 1, 1.0F);
        for (int i = pArr.length - 1; i >= 0; --i) {
            com.rsa.ims.admin.dal.Permission p = new com.rsa.ims.admin.dal.Permission();
            PermissionType pt = pArr[i].getPermissionType();
            p.setAction(pt.getAction());
            p.setAttributes(pArr[i].getExcludedAttributes());
            String[] res = pt.getAdminResources();
            // Restrictions are trimmed, and a blank one becomes null; for example, "  x " gives
            // "x" and "   " gives null.
            String pCond = role.getPrincipalRestriction() == null ? null : (role.getPrincipalRestriction().trim().length() == 0 ? null : role.getPrincipalRestriction().trim());
            String gCond = role.getGroupRestriction() == null ? null : (role.getGroupRestriction().trim().length() == 0 ? null : role.getGroupRestriction().trim());
            // Non-READ actions take the condition of the first resource, and the second resource
            // then overrides it, so READ on GROUP/GROUP still gets gCond. Example: LINK_UNLINK on
            // GROUP/PRINCIPAL takes gCond from GROUP and keeps it, because the PRINCIPAL branch
            // skips LINK_UNLINK.
            if (!pt.getAction().equals("READ")) {
                if (res[0].equals("PRINCIPAL")) {
                    p.setCondition(pCond);
                } else if (res[0].equals("GROUP")) {
                    p.setCondition(gCond);
                }
            }
            p.setRes1Name(res[0]);
            if (res.length > 1) {
                p.setRes2Name(res[1]);
                if (res[1].equals("PRINCIPAL")) {
                    if (!"LINK_UNLINK".equals(pt.getAction())) {
                        p.setCondition(pCond);
                    }
                } else if (res[1].equals("GROUP")) {
                    p.setCondition(gCond);
                }
            } else if (pt.equals(PermissionType.ASSIGN_GROUP_MEMBERS)) {
                // group membership assignment is stored as group/group plus group/principal
                p.setRes2Name("GROUP");
                // The extra GROUP/PRINCIPAL record gets the same action and excluded attributes,
                // and always gCond.
                com.rsa.ims.admin.dal.Permission q = new com.rsa.ims.admin.dal.Permission();
                q.setAttributes(pArr[i].getExcludedAttributes());
                q.setAction(pt.getAction());
                q.setCondition(gCond);
                q.setRes1Name("GROUP");
                q.setRes2Name("PRINCIPAL");
                permSet.add(q);
            }
            permSet.add(p);
        }
        return permSet;
    }

    static Permission[] convert(Set permSet) {
        // permSet must not be null; an empty set gives an empty array.
        if (permSet.size() == 0) {
            return new Permission[0];
        }
        ArrayList<Permission> listPerm = new ArrayList<Permission>(permSet.size());
        // bit 1: group/group seen, bit 2: group/principal seen
        byte permBit = 0;
        // Group link records are not copied one for one. The bits record which of the two has been
        // seen, and the combined permission is added when the record that completes the pair
        // arrives, with that record's excluded attributes. Example: GROUP/GROUP sets 1 and
        // GROUP/PRINCIPAL makes 3, adding one ASSIGN_GROUP_MEMBERS; a set with only one of them
        // adds none.
        for (com.rsa.ims.admin.dal.Permission p : (Set<com.rsa.ims.admin.dal.Permission>) permSet) {
            PermissionType pt = p.getPermissionType();
            if (!(pt.equals(IMSPermissionType.ASSIGN_GROUP_GROUPS) || pt.equals(IMSPermissionType.ASSIGN_GROUP_PRINCIPALS))) {
                Permission perm = new Permission();
                perm.setPermissionType(pt);
                perm.setExcludedAttributes(p.getAttributes());
                listPerm.add(perm);
                continue;
            }
            if (pt.equals(IMSPermissionType.ASSIGN_GROUP_GROUPS)) {
                permBit = (byte) (permBit | 1);
            }
            if (pt.equals(IMSPermissionType.ASSIGN_GROUP_PRINCIPALS)) {
                permBit = (byte) (permBit | 2);
            }
            if (permBit != 3) continue;
            Permission perm = new Permission();
            perm.setPermissionType(PermissionType.ASSIGN_GROUP_MEMBERS);
            perm.setExcludedAttributes(p.getAttributes());
            listPerm.add(perm);
        }
        return listPerm.toArray(new Permission[listPerm.size()]);
    }
}
