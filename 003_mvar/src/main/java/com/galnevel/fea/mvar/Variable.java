/*
 * Base for named variables kept in one static registry shared by all instances. Exposing removes
 * any previous registration of the same object, builds the name from an optional prefix and adds
 * the result. The static methods then find variables by name to list, count or describe them.
 * Subclasses supply describe and may supply describeSeries.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.VariableMap;

import java.util.List;

public abstract class Variable {
    private static final VariableMap VAR_MAP = new VariableMap();
    
    private static final DefaultVariable JVM_VARIABLE = new DefaultVariable();

    private String name;
    
    public abstract void describe(StringBuilder sb, boolean quoteString); 
    /**
     * By default there is no series; returning false makes describeSeriesExposed yield null.
     */
    public boolean describeSeries(StringBuilder sb) {
        return false;
    }
    
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        describe(sb, false);
        return sb.toString();
    }

    public void expose(String name) {
        exposeImpl("", name);
    }

    public void exposeAs(String prefix, String name) {
        exposeImpl(prefix, name);
    }

    /**
     * Returns false when the variable was never exposed; otherwise returns whether the registry
     * held an entry under the current name.
     */
    public boolean hide() {
        if (null == name || name.isEmpty()) {
            return false;
        }
        return null != VAR_MAP.remove(name);
    }

    public String getName() {
        return name;
    }
    protected void exposeImpl(String prefix, String name) {
        if (null == name || name.isEmpty()) {
            throw new IllegalArgumentException("name");
        }

        // Removes the old registration first, so re-exposing under a new name leaves no stale
        // entry.
        hide();

        // Prefix rpc and name latency give rpc_latency; a null or empty prefix keeps the name as
        // it is.
        if (null != prefix && !prefix.isEmpty()) {
            this.name = prefix + "_" + name;
        }
        else {
            this.name = name;
        }
        
        VAR_MAP.put(this);
    }
    
    public static List<String> listExposed() {
        return VAR_MAP.getNames();
    }
    public static int countExposed() {
        return VAR_MAP.size();
    }
    public static boolean describeExposed(String name, StringBuilder sb, boolean quoteString) {
        Variable var = VAR_MAP.get(name);
        if (null == var) {
            return false;
        }
        var.describe(sb, quoteString);
        return true;
    }
    public static String describeExposed(String name) {
        return describeExposed(name, false);
    }
    /**
     * Returns null when no variable is registered under the name.
     */
    public static String describeExposed(String name, boolean quoteString) {
        StringBuilder sb = new StringBuilder();
        if (describeExposed(name, sb, quoteString)) {
            return sb.toString();
        }
        return null;
    }
    
    public static boolean describeSeriesExposed(String name, StringBuilder sb) {
        Variable var = VAR_MAP.get(name);
        if (null == var) {
            return false;
        }
        return var.describeSeries(sb);
    }
    public static String describeSeriesExposed(String name) {
        StringBuilder sb = new StringBuilder();
        if (describeSeriesExposed(name, sb)) {
            return sb.toString();
        }
        return null;
    }
    
    
}
