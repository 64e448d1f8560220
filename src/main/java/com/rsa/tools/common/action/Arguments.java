package com.rsa.tools.common.action;

/**
 * Arguments represents a generic API for any class that parses and/or
 * validates a String[] of arguments, such as the parameters that can be
 * passed to CLU scripts or other programmatic interfaces.
 */
public interface Arguments
{

    /**
     * Parses the arguments stringArguments that exists internal to the
     * implementing class.
     * @throws IllegalArgumentException Thrown when processing of the
     * arguments results in an argument value being in an invalid form.
     * This situation is generally recoverable, given a different approach
     * to populating arguments.
     */
    void parse() throws IllegalArgumentException;

    /**
     * Validates the arguments stringArgumet that exists internal to the
     * implementing class.
     * @throws IllegalArgumentException Thrown when validation of the
     * arguments results in an argument value being invalid, or necessary
     * arguments are missing.  This situation is generally recoverable,
     * given a different approach to populating arguments.
     */
    void validate() throws IllegalArgumentException;
}
