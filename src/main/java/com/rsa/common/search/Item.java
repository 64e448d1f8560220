/*
 * Declares a package-private interface that extends Comp and adds no members of its own.
 */
package com.rsa.common.search;

interface Item extends Comp { 
}
