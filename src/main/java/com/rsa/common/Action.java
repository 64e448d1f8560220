package com.rsa.common;

/**
 * Marker for the classes that name the actions performed on a resource; each
 * product area keeps its action names as String constants in its own class.
 */
public interface Action
{
}
