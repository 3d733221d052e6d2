/*
 * Receives the id of a newly created spreadsheet, or an error message.
 */
package bulksms365.com.spreadsheetclient.callback;

public interface SpreadsheetCreateCallback extends SpreadsheetCallback {
    void onCreated(String createdSpreadsheetId);
}
