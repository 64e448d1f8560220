/*
 * Runs before an advised delete call and reads its first argument as a password dictionary GUID.
 * When the dictionary administration bean reports a foreign key constraint on that GUID, it throws
 * ObjectInUseException, so the delete never runs.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.authn.PasswordDictionaryAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Before advice preventing the delete of password dictionaries linked to a password policy.
 * 
 */
public class PasswordDictionaryPreDeleteAdvice implements MethodBeforeAdvice {

    public void before(Method method, Object[] args, Object target) throws Throwable {

        // The bean is looked up by name on every call rather than held in a field.
        PasswordDictionaryAdministration pwdDictionaryAdmin = (PasswordDictionaryAdministration) ComponentUtils
                .getBean("PasswordDictionaryAdministration");

        // The advised method must take a GUID first, since another type fails this cast. A null
        // GUID returns early, so the call goes ahead unchecked.
        GUID dictionaryGuid = (GUID)args[0];
        if (dictionaryGuid == null) {
            return;
        }
        if (pwdDictionaryAdmin.checkForeignKeyConstraint(dictionaryGuid)) {
            String[] constraintValues = { "PASSWORD_POLICY" };
            throw new ObjectInUseException("Password dictionary must be unlinked from password policy before it can be deleted.",
                    "PWD_DIC_LINKED_CANNOT_DELETE", constraintValues);
        }
    }
}
