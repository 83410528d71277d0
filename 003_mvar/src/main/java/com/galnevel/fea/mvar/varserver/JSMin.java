/*
 * Returns the bytes of the jQuery and flot minified scripts, read through the class loader from
 * paths that include fixed WebJar versions. Each call reads the whole resource again into a new
 * array. A missing resource gives an IOException naming its path rather than a null.
 */
package com.galnevel.fea.mvar.varserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The minified scripts that the /vars page loads, read from the jQuery and flot WebJars on the
 * classpath.
 */
public class JSMin {
    /**
     * The version is part of the path, so this string must change whenever the WebJar dependency
     * changes.
     */
    private static final String JQUERY_MIN = "META-INF/resources/webjars/jquery/3.7.1/jquery.min.js";
    private static final String FLOT_MIN = "META-INF/resources/webjars/flot/0.8.3/jquery.flot.min.js";

    public static byte[] getJqueryMinJsByte() throws IOException {
        return read(JQUERY_MIN);
    }

    public static byte[] getFlotMinJsByte() throws IOException {
        return read(FLOT_MIN);
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = JSMin.class.getClassLoader().getResourceAsStream(resource)) {
            if (null == in) {
                throw new IOException("missing resource:" + resource);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KiB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
