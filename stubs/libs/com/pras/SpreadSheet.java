// Stand-in for com.pras.SpreadSheet of the Google spreadsheet client library "com.pras" (not served
// here): one CSV file, titled by its name without ".csv", with a single worksheet.
package com.pras;

import java.io.File;
import java.util.ArrayList;

public class SpreadSheet {

    private final File file;

    SpreadSheet(File file) {
        this.file = file;
    }

    public String getTitle() {
        String name = file.getName();
        return name.substring(0, name.length() - ".csv".length());
    }

    public ArrayList<WorkSheet> getAllWorkSheets() {
        ArrayList<WorkSheet> workSheets = new ArrayList<>();
        workSheets.add(new WorkSheet(file));
        return workSheets;
    }
}
