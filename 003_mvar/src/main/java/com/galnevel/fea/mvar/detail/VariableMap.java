/*
 * Maps each variable name to its variable but keeps the variable only weakly, so registering does
 * not keep it alive. Entries whose variable was collected are dropped lazily by getNames and get.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.Variable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VariableMap {
    private final Map<String, WeakReference<Variable>> varMap;

    public VariableMap() {
        this.varMap = new ConcurrentHashMap<String, WeakReference<Variable>>();
    }

    public int size() {
        return varMap.size();
    }

    /**
     * ConcurrentHashMap iterators support remove, so collected entries are pruned during the walk
     * while other threads may still put.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        Iterator<Map.Entry<String, WeakReference<Variable>>> iterator = varMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<Variable>> entry = iterator.next();
            WeakReference<Variable> weakReference = entry.getValue();
            Variable var = weakReference.get();
            if (null == var) {
                iterator.remove();
            } else {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    /**
     * A later put under the same name replaces the earlier entry.
     */
    public void put(Variable var) {
        varMap.put(var.getName(), new WeakReference<>(var));
    }

    /**
     * Returns null both when the name is absent and when its variable was already collected.
     */
    public Variable remove(String name) {
        WeakReference<Variable> var = varMap.remove(name);
        if (null != var) {
            return var.get();
        }
        return null;
    }

    public Variable get(String name) {
        WeakReference<Variable> var = varMap.get(name);
        if (null != var) {
            Variable ret = var.get();
            if (null == ret) {
                // Removes only this collected entry, not one that a concurrent put stored under the
                // same name in between.
                varMap.remove(name, var);
            }
            return ret;
        }
        return null;
    }
}
