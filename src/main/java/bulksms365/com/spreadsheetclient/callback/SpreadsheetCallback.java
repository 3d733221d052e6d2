/*
 * Common error hook shared by the prepare, create and list spreadsheet callbacks.
 */
package bulksms365.com.spreadsheetclient.callback;

public interface SpreadsheetCallback {
    void onError(String errorMessage);
}
