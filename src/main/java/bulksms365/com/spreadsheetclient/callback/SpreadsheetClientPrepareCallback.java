/*
 * Signals the spreadsheet client is ready, or reports failure through onError.
 */
package bulksms365.com.spreadsheetclient.callback;

public interface SpreadsheetClientPrepareCallback extends SpreadsheetCallback {
    void onPrepared();
}
