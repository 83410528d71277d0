package com.galnevel.fea.util;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.GlobalInstance;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CommonUtil {

    /**
     * Reads a UTF-8 JSON file, relative to the working directory, into an object of the class.
     */
    public static <T> T loadJsonFile(String path, Class<T> clazz) throws IOException {
        // A relative path resolves against the working directory. A missing file throws
        // IOException rather than returning null.
        String json = new String(Files.readAllBytes(Paths.get(path)), AuxiliaryConstant.CHARSET);
        // An empty file gives null, not an exception.
        return GlobalInstance.GSON.fromJson(json, clazz);
    }
}
