// Stand-in for com.pras.WorkSheet of the Google spreadsheet client library "com.pras" (not served
// here): the rows of a CSV file, one per line; fields are split on commas, double quotes honoured
// ("a, b" is one field, "" inside quotes is a quote).
package com.pras;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class WorkSheet {

    private final File file;
    private ArrayList<WorkSheetRow> rows;

    WorkSheet(File file) {
        this.file = file;
    }

    /**
     * With cached false (or nothing read yet) the file is read again.
     */
    public ArrayList<WorkSheetRow> getData(boolean cached) {
        if (cached && rows != null) {
            return rows;
        }
        ArrayList<WorkSheetRow> read = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
            String line;
            while ((line = reader.readLine()) != null) {
                read.add(new WorkSheetRow(splitLine(line)));
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
        rows = read;
        return rows;
    }

    private static ArrayList<WorkSheetCell> splitLine(String line) {
        ArrayList<WorkSheetCell> cells = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                cells.add(new WorkSheetCell(field.toString()));
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        cells.add(new WorkSheetCell(field.toString()));
        return cells;
    }
}
