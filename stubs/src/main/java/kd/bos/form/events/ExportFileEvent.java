// Stand-in for the host platform's event after a list exported its rows: the file's name.
package kd.bos.form.events;

public class ExportFileEvent {

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
