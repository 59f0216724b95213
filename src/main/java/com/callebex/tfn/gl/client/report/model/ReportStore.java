/*
 * Saves a Report to a text file and reads it back, with one tagged element per line. save writes
 * the row/column/tab header, the name, the type, the cells, the row heights, the column widths,
 * the parameters and finally the page configuration. read scans the file line by line and
 * dispatches on each line's opening tag, so the format depends on every element staying on a
 * single line. Parameters refer to cells by key, which works because cells are written, and so
 * read, before parameters.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.nfn.utils.StringUtils;
import com.callebex.tfn.gl.client.report.ReportUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReportStore {

    public static void save(File file, Report report, boolean isexport) throws Exception {
        PrintWriter pw = null;
        pw = new PrintWriter(file);
        pw.println("<report>");
        // The header line has the form maxrow:maxcol:maxTabs, for example <rowcol>30:8:2</rowcol>.
        pw.println(new StringBuilder("<rowcol>").
                append(report.getMaxrow()).append(":").append(report.getMaxcol())
                .append(":").append(report.getMaxTabs())
                .append("</rowcol>").toString());
        pw.println(StringUtils.getXmlString("reportname", report.getReportName()));
        pw.println(StringUtils.getXmlString("reporttype", report.getReportType()));
        pw.println("<cells>");

        // A set, so that a cell reachable through more than one map key is written once, as judged
        // by Cell's equals and hashCode; its iteration order, and so the order of cells in the
        // file, is not fixed.
        Set<Cell> set = new HashSet<Cell>();

        // Export mode writes each cell through export() and the normal mode through its
        // toString(); the bounds filter is the same in both branches.
        if (isexport){
            for (String key : report.getCellmap().keySet()) {
                Cell cell = report.getCellmap().get(key);
                // Cells outside the current bounds are dropped: with maxrow 30, a cell at row 30
                // or beyond is not saved.
                if (cell.getCol() < report.getMaxcol() && cell.getRow() < report.getMaxrow())
                    set.add(cell);
            }

            for (Cell cell : set) {
                pw.println(cell.export());
            }
        }
        else {
            for (String key : report.getCellmap().keySet()) {
                Cell cell = report.getCellmap().get(key);
                if (cell.getCol() < report.getMaxcol() && cell.getRow() < report.getMaxrow())
                    set.add(cell);
            }

            for (Cell cell : set) {
                pw.println(cell);
            }
        }
        pw.println("</cells>");

        pw.println("<rowheights>");
        for (Integer i : report.getRowheightMap().keySet()) {
            pw.println(new StringBuilder("<rowheight>").append(i).append(":").
                    append(report.getRowheightMap().get(i)).
                    append("</rowheight>").toString());
        }
        pw.println("</rowheights>");

        pw.println("<colwidths>");
        for (Integer i : report.getColwidthMap().keySet()) {
            pw.println(new StringBuilder("<colwidth>").append(i).append(":").
                    append(report.getColwidthMap().get(i)).
                    append("</colwidth>").toString());
        }
        pw.println("</colwidths>");
        pw.println("<reportparams>");
        for (Map.Entry<String, Param> key :
                report.getParamMap().entrySet()) {
            pw.println(new StringBuilder("<reportparam><key>").
                    append(key.getKey()).append("</key>").
                    append(key.getValue().toString()).
                    append("</reportparam>").toString());
        }
        pw.println("</reportparams>");
        // On reading, the <pageconfig> line hands the same reader to PageConfig.read, so any lines
        // that call consumes are never seen by the loop in read.
        report.getPageConfig().write(pw);
        pw.println("</report>");
        pw.close();
    }

    public static Report read(File file) throws Exception {
        Report report = new Report();
        BufferedReader reader = getReader(file);
        try {

        String line = "";
        // Lines are matched by prefix only, so lines such as <cells> or <report> that match no
        // branch are ignored, and a line with leading spaces matches nothing.
        while (line != null) {
            line = reader.readLine();
            if (line == null) break;
            if (line.startsWith("<rowcol>")) {
                readrowcol(report, line);
            }
            else if (line.startsWith("<cell>")) {
                readcell(report, line);
            }
            else if (line.startsWith("<rowheight>")) {
                readrowheight(report, line);
            }
            else if (line.startsWith("<colwidth>")) {
                readcolwidth(report, line);
            }
            else if (line.startsWith("<reportparam>")) {
                readparam(report, line);
            }
            else if (line.startsWith("<reportname>")) {
                report.setReportName(StringUtils.getXmlStringValue(line, "reportname"));
            }
            else if (line.startsWith("<reporttype>")) {
                report.setReportType(StringUtils.getXmlStringValue(line, "reporttype"));
            }
            else if (line.startsWith("<pageconfig>")) {
                report.setPageConfig(PageConfig.read(reader));
            }
        }
        } finally {
            closeReader(reader);
        }
        return report;
    }

    /**
     * Lines with an empty key or empty param text are skipped; otherwise the key is looked up in
     * the cell map, so the matching cell must already have been read.
     */
    private static void readparam(Report report, String line) {
        String key = ReportUtils.getXmlValue(line, "key");
        String paramstring = ReportUtils.getXmlValue(line, "param");
        if (key.length() > 0 && paramstring.length() > 0) {
            report.addParam(report.getCellmap().get(key), Param.fromString(paramstring));
        }
    }

    private static void readcolwidth(Report report, String line) {
        // Parses <colwidth>index:width</colwidth>: for <colwidth>3:90</colwidth> column 3 gets
        // width 90, replacing any earlier entry for that column.
        int end = line.indexOf("</colwidth>");
        String temp = line.substring("<colwidth>".length(), end);
        String[] temps = temp.split(":");
        report.getColwidthMap().put(Integer.valueOf(temps[0]), Integer.valueOf(temps[1]));
    }

    /**
     * Uses the same format as readcolwidth, keyed by row index.
     */
    private static void readrowheight(Report report, String line) {
        int end = line.indexOf("</rowheight>");
        String temp = line.substring("<rowheight>".length(), end);
        String[] temps = temp.split(":");
        report.getRowheightMap().put(Integer.valueOf(temps[0]), Integer.valueOf(temps[1]));
    }

    private static void readcell(Report report, String line) {
        Cell c = Cell.fromString(line);
        report.addCell(c);
    }

    private static void readrowcol(Report report, String line) {
        int end = line.indexOf("</rowcol>");
        String temp = line.substring("<rowcol>".length(), end);
        String[] temps = temp.split(":");
        report.setMaxrow(Integer.valueOf(temps[0]));
        report.setMaxcol(Integer.valueOf(temps[1]));
        // A header with only two fields leaves maxTabs at whatever value a new Report starts with.
        if (temps.length > 2) report.setMaxTabs(Integer.valueOf(temps[2]));
    }

    private static BufferedReader getReader(File file) throws FileNotFoundException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
        }
        catch (FileNotFoundException ex) {
            throw ex;
        }
        return reader;
    }

    /**
     * Close that tolerates null, used by the finally block in read; an IOException from close
     * propagates to the caller of read.
     */
    private static void closeReader(BufferedReader reader) throws IOException {
        if (reader != null) {
            try {
                reader.close();
                reader = null;
            }
            catch (IOException ex1) {
                throw ex1;
            }
        }
    }
}
