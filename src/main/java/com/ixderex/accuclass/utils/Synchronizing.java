/*
 * A unit of sync work that returns a T or throws.
 */
package com.ixderex.accuclass.utils;

public interface Synchronizing<T> {
    T execute() throws Exception;
}
