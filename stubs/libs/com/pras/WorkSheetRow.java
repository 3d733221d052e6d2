// Stand-in for com.pras.WorkSheetRow of the Google spreadsheet client library "com.pras" (not served
// here): the fields of one CSV line.
package com.pras;

import java.util.ArrayList;

public class WorkSheetRow {

    private final ArrayList<WorkSheetCell> cells;

    WorkSheetRow(ArrayList<WorkSheetCell> cells) {
        this.cells = cells;
    }

    public ArrayList<WorkSheetCell> getCells() {
        return cells;
    }
}
