package bulksms365.com.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes contacts as CSV: a "name,number" header, then one line per row. A field holding a comma,
 * a quote or a line break is quoted, with its quotes doubled. A null field is written empty.
 */
public class CSVWriter {

    private PrintWriter writer;

    public CSVWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
    }

    public void writeColumnNames() {
        writeNext(new String[]{"name", "number"});
    }

    public void writeNext(String[] row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            String field = row[i] == null ? "" : row[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
                line.append('"').append(field.replace("\"", "\"\"")).append('"');
            } else {
                line.append(field);
            }
        }
        line.append('\n');
        writer.write(line.toString());
    }

    /**
     * Flushes and closes the underlying writer. PrintWriter keeps write errors to itself, so they
     * are reported here.
     */
    public void close() throws IOException {
        writer.close();
        if (writer.checkError()) {
            throw new IOException("Writing the CSV file failed");
        }
    }

}
