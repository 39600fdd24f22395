package com.valralia.onlineclassmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes one table of an app database as an .xls sheet to a Uri: a header row of column names,
 * then one row per table row. Excluded columns are left out, headers are renamed through the
 * mapping, and every value passes through the custom formatter.
 */
public class ExportToExcel {

    /**
     * Told when an export starts, when the file is written and when it fails.
     */
    public interface ExportListener {
        void onStart();

        void onCompleted(Uri filePath);

        void onError(Exception e);
    }

    /**
     * Returns the text written for one value of a column.
     */
    public interface ExcelValueFormatter {
        String format(String columnName, String value);
    }

    private final Context context;
    private final String databaseName;
    private final Uri destination;
    private List<String> excludeColumns = new ArrayList<>();
    private Map<String, String> prettyNameMapping = new HashMap<>();
    private ExcelValueFormatter customFormatter = (columnName, value) -> value;

    public ExportToExcel(Context context, String databaseName, Uri destination) {
        this.context = context;
        this.databaseName = databaseName;
        this.destination = destination;
    }

    public void setExcludeColumns(List<String> excludeColumns) {
        this.excludeColumns = excludeColumns;
    }

    public void setPrettyNameMapping(Map<String, String> prettyNameMapping) {
        this.prettyNameMapping = prettyNameMapping;
    }

    public void setCustomFormatter(ExcelValueFormatter customFormatter) {
        this.customFormatter = customFormatter;
    }

    public void exportSingleTable(String table, ExportListener listener) {
        listener.onStart();
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
             HSSFWorkbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(table);
            List<String> columns = new ArrayList<>();
            for (String column : cursor.getColumnNames()) {
                if (!excludeColumns.contains(column)) {
                    columns.add(column);
                }
            }
            Row header = sheet.createRow(0);
            for (int i = 0; i < columns.size(); i++) {
                String column = columns.get(i);
                header.createCell(i).setCellValue(prettyNameMapping.containsKey(column) ? prettyNameMapping.get(column) : column);
            }
            while (cursor.moveToNext()) {
                Row row = sheet.createRow(cursor.getPosition() + 1);
                for (int i = 0; i < columns.size(); i++) {
                    String column = columns.get(i);
                    row.createCell(i).setCellValue(customFormatter.format(column, cursor.getString(cursor.getColumnIndex(column))));
                }
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(destination)) {
                workbook.write(out);
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onCompleted(destination);
    }
}
