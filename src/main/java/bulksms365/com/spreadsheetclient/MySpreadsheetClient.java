package bulksms365.com.spreadsheetclient;

import com.pras.SpreadSheet;
import com.pras.SpreadSheetFactory;
import com.pras.auth.Authenticator;

import java.util.ArrayList;

import bulksms365.com.spreadsheetclient.callback.SpreadsheetClientPrepareCallback;
import bulksms365.com.spreadsheetclient.callback.SpreadsheetListCallback;

/**
 * The one spreadsheet client. init prepares it for an account, getSpreadsheets then lists that
 * account's spreadsheets. Both work on a background thread (the authenticator blocks while it fetches
 * a token, and the sheets are read from storage), so the callbacks arrive on that thread.
 */
public class MySpreadsheetClient {

    private static MySpreadsheetClient instance;

    private volatile SpreadSheetFactory factory;

    public static synchronized MySpreadsheetClient getInstance() {
        if (instance == null) {
            instance = new MySpreadsheetClient();
        }
        return instance;
    }

    public void init(final Authenticator authenticator, final SpreadsheetClientPrepareCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    factory = SpreadSheetFactory.getInstance(authenticator);
                } catch (Exception e) {
                    callback.onError(messageOf(e));
                    return;
                }
                callback.onPrepared();
            }
        }).start();
    }

    /**
     * Hands on a non-null list (empty when there are no spreadsheets), or the reason for failing,
     * e.g. when no token could be had.
     */
    public void getSpreadsheets(final SpreadsheetListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<SpreadSheet> spreadSheets;
                try {
                    spreadSheets = factory.getAllSpreadSheets();
                } catch (Exception e) {
                    callback.onError(messageOf(e));
                    return;
                }
                callback.onResult(spreadSheets);
            }
        }).start();
    }

    private static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
