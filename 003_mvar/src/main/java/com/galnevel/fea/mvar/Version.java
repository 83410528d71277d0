/*
 * Holds the library version as a string constant.
 */
package com.galnevel.fea.mvar;

public final class Version {
    public static final String VERSION  = "0.0.4";
}
