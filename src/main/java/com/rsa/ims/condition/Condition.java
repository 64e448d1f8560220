/*
 * A compiled condition that is evaluated against a RuntimeValueProvider and reports the variable
 * names it references.
 */
package com.rsa.ims.condition;

import java.util.Set;

public interface Condition {

	boolean evaluate(RuntimeValueProvider rts, boolean defaultVal);

	boolean evaluate(RuntimeValueProvider rts)	throws EvaluationException;

	Set<String> getReferencedVariableNames();

}
