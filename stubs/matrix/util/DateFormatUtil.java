// Stand-in for the platform's matrix.util API (not the vendor's code).
package matrix.util;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/** The stand-in database keeps its generic dates as ISO-8601 instants, such as 2026-08-01T09:30:00Z. */
public class DateFormatUtil {
    public static Date parseGeneric(String text) throws MatrixException {
        try {
            return Date.from(Instant.parse(text));
        } catch (DateTimeParseException e) {
            throw new MatrixException(e);
        }
    }
}
