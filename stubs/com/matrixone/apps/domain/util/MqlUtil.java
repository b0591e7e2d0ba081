// Stand-in for the platform's MQL command runner (not the vendor's code): it reads the two commands
// that the service sends, print bus and print path with one select and dump, on the stand-in database.
package com.matrixone.apps.domain.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

public class MqlUtil {
    private static final Pattern PRINT = Pattern.compile("print (bus|path) (\\S+) select (.+) dump");

    /** Puts args in place of $1, $2 ... and answers the select's values joined with ",". */
    public static String mqlCommand(Context context, String command, String[] args) throws FrameworkException {
        for (int i = args.length; i > 0; i--)
            command = command.replace("$" + i, args[i - 1]);
        Matcher print = PRINT.matcher(command);
        if (!print.matches())
            throw new FrameworkException("Unsupported MQL command: " + command);
        return String.join(",", context.database().select(print.group(2), print.group(3)));
    }
}
