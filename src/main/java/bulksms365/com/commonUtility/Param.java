/*
 * Defines string constants naming the data, action, message, contact and name fields.
 */
package bulksms365.com.commonUtility;

public class Param {

    /**
     * These are compile-time constants, so Param.Keys.DATA is read without any Param instance.
     */
    public class Keys {
        public static final String DATA = "data";
        public static final String ACTION = "action";
        public static final String MESSAGE = "smsmsg";
        public static final String CONTACT_NUMBER = "contact";
        public static final String CLIENTNAME = "name";
    }
}
