/*
 * Collects shell variables by running /bin/sh -c set through ZGProcess and parses the output into
 * a static table keyed by variable name. The first getInstance call builds the only instance,
 * which reads the output and splits each line at '=' into a name and a value. Both reading and
 * parsing stop at the PATH line, so variables listed after it are never recorded. getValue returns
 * "" for any name that is not in the table.
 */
package com.zerog.ia.download.utility.nativelib.unix;

import com.zerog.ia.download.utility.ZGProcess;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Returns the shell variables on the system 
 * stored in a hashtable.
 */
public class Environment {

    private static Environment env = null;
    /**
     * Filled once when the single instance is built; later calls only read it.
     */
    private static Hashtable variableTable = new Hashtable();

    private Environment() throws IOException {
        makeVariableTable(getEnvironmentVariables());
    }

    public static Environment getInstance() throws IOException {
        // Created on the first call only; later calls return the same instance without running the
        // shell again.
        if (env == null) {
            env = new Environment();
        }
        return env;
    }

    /**
     * Returns the value for the given shell variable
     */

    public String getValue(String variable) {
        try {
            // For an unknown name, get returns null and toString throws; the catch turns that into
            // "".
            return variableTable.get(variable).toString();
        }

        catch (Exception e) {
        }

        return "";
    }

    private void makeVariableTable(String env) {
        StringTokenizer lines = new StringTokenizer(env, "\n");

        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            // StringTokenizer skips empty tokens and keeps only the text up to the next '=', so
            // "OPTS=a=b" stores "a", and "X=" stores "". A repeated name overwrites the earlier
            // value.
            StringTokenizer setting = new StringTokenizer(line, "=");
            String lhs = setting.nextToken();
            String rhs = "";

            if (setting.hasMoreTokens()) {
                rhs = setting.nextToken();
            }

            variableTable.put(lhs, rhs);

            // The exact name PATH, in any letter case, ends parsing after its own value is stored.
            if (lhs.equalsIgnoreCase("PATH")) {
                break;
            }
        }
    }

    /**
     * runs set command on the shell and returns the output
     * of that call parsed as a string
     */

    private String getEnvironmentVariables() throws IOException {
        int emptyLines = 0;
        ZGProcess p = new ZGProcess("/bin/sh -c set");
        String buffer = "";
        StringBuffer output = new StringBuffer();

        if (p == null) {
            System.err.println("ZGProcess p = null");
            return null;
        }

        for (buffer = p.getLine(); buffer != null; buffer = p.getLine()) {
            // Blank lines are left out but counted; reading stops after more than 15 of them.
            if (!buffer.trim().equals("")) {
                output.append(buffer + "\n");
            } else if (++emptyLines > 15) {
                break;
            }

            // Any line starting with PATH has already been added, so it is the last line returned.
            if (buffer.startsWith("PATH")) {
                break;
            }
        }

        return output.toString();
    }
}
