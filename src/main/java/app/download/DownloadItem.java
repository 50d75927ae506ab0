package app.download;

/**
 * One file of a download record: its URL, its local file, the expected length (the server's, once
 * it answered), the length and the bytes already written (the position a download resumes from).
 * Kept as JSON with the records.
 */
public class DownloadItem {

    private String url;
    private String file;
    private String extra;
    private boolean insertToSystem;
    private long lengthPrefer;
    private long length;
    private long position;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setInsertToSystem(boolean insertToSystem) {
        this.insertToSystem = insertToSystem;
    }

    public long getLengthPrefer() {
        return lengthPrefer;
    }

    public void setLengthPrefer(long lengthPrefer) {
        this.lengthPrefer = lengthPrefer;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
