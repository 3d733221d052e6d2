package bulksms365.com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing for values received from the server.
 */
public class UtilsData {

    /**
     * Parses the value with the pattern in the English locale. A null value is reported as a
     * ParseException, like any text that does not parse.
     */
    public static Date StringToDate(String value, String pattern) throws ParseException {
        if (value == null) {
            throw new ParseException("No date given", 0);
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
    }

}
