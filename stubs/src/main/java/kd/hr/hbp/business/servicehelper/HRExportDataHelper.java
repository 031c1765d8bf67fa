// Stand-in for the host platform's export helper: writes the rows as a real Excel workbook (Apache POI) into
// the directory of the system property hdm.export.dir (default: the temporary directory) and returns its
// file URL, which the page then offers for download.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class HRExportDataHelper {

    private HRExportDataHelper() {
    }

    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> dataList,
            List<HRExportHeadObject> headList) throws IOException {
        File dir = new File(System.getProperty("hdm.export.dir", System.getProperty("java.io.tmpdir")));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName + ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row head = sheet.createRow(0);
            for (int column = 0; column < headList.size(); column++) {
                head.createCell(column).setCellValue(headList.get(column).getColumnAlias());
            }
            for (int row = 0; row < dataList.size(); row++) {
                Row line = sheet.createRow(row + 1);
                for (int column = 0; column < headList.size(); column++) {
                    Object value = dataList.get(row).get(headList.get(column).getColumnId());
                    line.createCell(column).setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
            workbook.write(out);
        }
        return file.toURI().toString();
    }
}
