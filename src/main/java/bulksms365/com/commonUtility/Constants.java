/*
 * Fixed account-type and provider-authority strings shared by other code.
 */
package bulksms365.com.commonUtility;

public class Constants {
    public static final String ACCOUNT_TYPE = "bulksms365.com";
    public static final String AUTHORITY = "bulksms365.com.provider";
}
