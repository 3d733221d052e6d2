// Stand-in for com.pras.SpreadSheetFactory of the Google spreadsheet client library "com.pras" (not
// served here; the Google service it spoke to is shut down). The spreadsheets are the *.csv files of a
// folder: System.getProperty("bulksms365.spreadsheets", "stubs/spreadsheets").
package com.pras;

import com.pras.auth.Authenticator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SpreadSheetFactory {

    private static final String SERVICE = "wise";

    private final Authenticator authenticator;

    private SpreadSheetFactory(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static SpreadSheetFactory getInstance(Authenticator authenticator) {
        return new SpreadSheetFactory(authenticator);
    }

    /**
     * Asks the authenticator for a token first and refuses without one (null or empty). Then every
     * *.csv file of the folder, by name, is one spreadsheet; a missing folder gives an empty list.
     */
    public ArrayList<SpreadSheet> getAllSpreadSheets() {
        String token = authenticator.getAuthToken(SERVICE);
        if (token == null || token.isEmpty()) {
            throw new IllegalStateException("no token");
        }
        ArrayList<SpreadSheet> spreadSheets = new ArrayList<>();
        File[] files = new File(System.getProperty("bulksms365.spreadsheets", "stubs/spreadsheets")).listFiles();
        if (files == null) {
            return spreadSheets;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".csv")) {
                spreadSheets.add(new SpreadSheet(file));
            }
        }
        return spreadSheets;
    }
}
