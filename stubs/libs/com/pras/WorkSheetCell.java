// Stand-in for com.pras.WorkSheetCell of the Google spreadsheet client library "com.pras" (not served
// here): one CSV field.
package com.pras;

public class WorkSheetCell {

    private final String value;

    WorkSheetCell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
