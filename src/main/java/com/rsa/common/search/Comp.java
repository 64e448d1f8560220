package com.rsa.common.search;

/**
 * A filter component that can be visited and compared while ignoring values.
 * 
 */
interface Comp extends Visitor, Equivalent
{
}
