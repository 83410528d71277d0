package com.galnevel.fea.mvar;

/**
 * User defined value getter.
 *
 * @param <T> value type for samples.
 */
public interface IUserCallback<T> {
    /**
     * User defined value getter.
     *
     * @return user value.
     */
    T getValue();
}
