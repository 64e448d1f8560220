/*
 * Lends out XML schema validators; callers must return each one they borrow.
 */
package com.rsa.riat.utils;

import javax.xml.validation.Validator;

public interface ValidatorPool {

    Validator getValidator();

    void releaseValidator(Validator validator);

}
