package com.rsa.ims.common.security.jaas;

import java.security.Principal;

/**
 * A group that a user belongs to.
 */
public interface Group extends Principal {

}
