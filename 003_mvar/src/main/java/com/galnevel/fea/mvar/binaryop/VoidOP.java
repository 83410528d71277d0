/*
 * Raw-typed singleton placeholder for a missing operator; calling it always throws a
 * RuntimeException.
 */
package com.galnevel.fea.mvar.binaryop;

public class VoidOP implements IBinaryOP {
    public static final VoidOP INSTANCE = new VoidOP();

    private VoidOP() {}

    @Override
    public Object operator(Object a, Object b) {
        throw new RuntimeException("VoidOP should never be called");
    }
}
