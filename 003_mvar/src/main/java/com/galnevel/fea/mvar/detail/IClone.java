/*
 * Copy operation that DetailUtils uses to give each holder its own instance.
 */
package com.galnevel.fea.mvar.detail;

public interface IClone<T> {
    T clone();
}
