/*
 * Receives the spreadsheets found by a listing, or an error message via onError.
 */
package bulksms365.com.spreadsheetclient.callback;

import com.pras.SpreadSheet;

import java.util.ArrayList;

public interface SpreadsheetListCallback extends SpreadsheetCallback {
    void onResult(ArrayList<SpreadSheet> results);
}
