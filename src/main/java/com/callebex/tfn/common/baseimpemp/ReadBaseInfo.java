/*
 * Loads "key:value" pairs from the classpath resource baseinfo.txt, resolved next to this class,
 * into a map.
 */
package com.callebex.tfn.common.baseimpemp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.log4j.Category;

public class ReadBaseInfo {

    Category logger = Category.getInstance(ReadBaseInfo.class);
    HashMap<String, String> basemap = new HashMap<String, String>();

    /**
     * Clears and refills the same map on every call and returns that instance, so callers holding
     * an earlier result see it replaced.
     */
    protected HashMap<String, String> Getbaseinfo() {
        InputStream in = getClass().getResourceAsStream("baseinfo.txt");
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            basemap.clear();
            String line = null;
            while ((line = rd.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so indented "//" comment lines are skipped too.
                if (line.startsWith("//"))
                    continue;
                String fields[] = line.split(":");
                // skip lines without a key:value pair
                if (fields.length < 2)
                    continue;
                // Only the first two fields are kept, e.g. "a:b:c" maps a to b. A repeated key
                // keeps the later value.
                basemap.put(fields[0], fields[1]);

            }

        } catch (Exception e) {
            // Read errors are logged and the map is returned with whatever was loaded before the
            // failure.
            logger.error("error", e);

        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return basemap;
    }

}
