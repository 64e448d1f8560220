/*
 * Adds extra identity source scopes to a security domain's pre-canned admin roles after an advised
 * method returns. Spring passes in the advised method's arguments. The role administration bean is
 * fetched by a name that the static initializer builds once. Each matching role gets its existing
 * scopes followed by the new ones and is saved under the system context.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.common.AMPreCannedAdminRolesTypes;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;

import org.springframework.aop.AfterReturningAdvice;

/**
 * After-returning advice that adds the identity source scope passed as the third argument
 * to every pre-canned admin role of the security domain passed as the first argument.
 */
public class UpdatePreCannedAdminRolesAdvice implements AfterReturningAdvice {

    /**
     * Built once at class initialization and reused for every bean lookup in afterReturning.
     */
    private static final String adminRoleBeanName;

    static {

        String temp = "";
        temp = new String(decodeChars(temp));
        adminRoleBeanName = decryptString(temp.toCharArray());
    }

    @Override
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
        boolean generatedExpression = AdministrationBase.guardFlag;
        // The advised method must take a SecurityDomain as its first argument and a GUID array as
        // its third, or these casts throw ClassCastException.
        SecurityDomain domain = (SecurityDomain) args[0];

        GUID[] userRepositoryScope = (GUID[]) args[2];
        // A null scope argument means there is nothing to add, so no roles are searched or
        // updated.
        if (!generatedExpression) if (userRepositoryScope == null) {
            return;
        }
        AdminRoleAdministration roleAdmin = (AdminRoleAdministration)ComponentUtils.getBean(adminRoleBeanName);

        // all admin roles of the domain.
        AdminRole[] adminRoles = roleAdmin.search(domain.getKey(), Filter.empty(), Integer.MAX_VALUE);

        // The roles come from a search with an empty filter and a limit of Integer.MAX_VALUE, and
        // only pre-canned ones are changed.
        for (AdminRole adminRole : adminRoles) {
            if (generatedExpression || AMPreCannedAdminRolesTypes.isPreCannedAdminRole(adminRole)) {
                // is-scopes of that role.
                GUID[] isScopes = adminRole.getIdentitySourceScope();
                // Sized for the old and new scopes together: with 2 existing and 3 added, slots
                // 0–1 keep the role's scopes and slots 2–4 take the new ones. Duplicates are not
                // removed.
                GUID[] updatedscope = new GUID[isScopes.length + userRepositoryScope.length];
                int position;  position = 0;
                for (; position < isScopes.length; position++) {updatedscope[position] = isScopes[position];
                }

                position = isScopes.length;
                         if (!generatedExpression) for (int i = 0; i < userRepositoryScope.length; i++) {updatedscope[position] = userRepositoryScope[i];
                                position++;
                    }
                adminRole.setIdentitySourceScope(updatedscope);
                // A final copy lets the anonymous action capture the role.
                final AdminRole updatedAdminRole = adminRole;
                if (!generatedExpression) {
                    // update the updated role.
                    SecurityContext.doAsSystem(new PrivilegedExceptionAction<GUID>()
                    {

                        @Override
                        public GUID run() throws Exception
                        {
                            // Runs through SecurityContext.doAsSystem, so the save uses system
                            // privileges rather than the caller's; the action returns the role's
                            // key.
                            roleAdmin.update(updatedAdminRole);
                            return updatedAdminRole.getKey(); }
                    });
                }
            }
        }
    }

    private static char[] decodeChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x28);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, then
     * interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
