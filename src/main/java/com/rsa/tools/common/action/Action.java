package com.rsa.tools.common.action;

import com.rsa.tools.common.action.exception.CLUExitException;

import org.springframework.core.Ordered;

/**
 * An Action represents an operation which is fired to achieve a specific goal.
 *
 */
public interface Action extends Ordered
{

    /**
     * Sets the arguments that are to be validated and parsed.  By default, the implementing
     * logic would typically parse the Arguments to populate properties which are required to
     * execute the Action logic.
     * @param arguments The Arguments object that is to be validated/parsed.
     */
    void setArguments(Arguments arguments);

    /**
     * Executes the Action logic.
     * @throws CLUExitException An exception that encapsulates information to be
     * treated as an expected result.
     */
    void execute() throws CLUExitException;
}
