package com.galnevel.fea;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Objects shared by the whole program.
 */
public class GlobalInstance {
    /**
     * Compact output, one JSON object per line; HTML escaping is left off so a step text keeps
     * its '=' signs.
     */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
}
