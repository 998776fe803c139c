/*
 * State of one resumable multipart upload, matching a row of DbHelper's table. The id and the file
 * facts are final; only the token and the count of finished parts change as the upload proceeds.
 * isCompleted and isResumable decide whether the upload is done or can go on from finishedParts.
 */
package com.lanrato.riversdk.core.upload.db;

import java.io.File;

/**
 * One log upload: the server's upload id and token, and how many of its parts are done.
 */
public class UploadInfo {
    private final String uploadId;
    private String token;
    private int finishedParts;
    private final int totalParts;
    private final String fileName;
    private final String filePath;
    private final long fileSize;

    public UploadInfo(String uploadId, String token, int finishedParts, int totalParts,
                      String fileName, String filePath, long fileSize) {
        this.uploadId = uploadId;
        this.token = token;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFinishedParts() {
        return finishedParts;
    }

    public void setFinishedParts(int finishedParts) {
        this.finishedParts = finishedParts;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isCompleted() {
        // Because of >=, a count at or past the total is done: 5 of 5 and 6 of 5 are complete, 4
        // of 5 is not, and a totalParts of 0 is always complete.
        return finishedParts >= totalParts;
    }

    /** It can go on: it has a server id, and its file is still there with the recorded size. */
    public boolean isResumable() {
        // Checks the disk on every call. The upload is not resumable if the path is missing or is
        // a directory, if the file length changed (1048000 bytes against a recorded 1048576, say),
        // or if uploadId is null or empty.
        File file = new File(filePath);
        return uploadId != null && !uploadId.isEmpty() && file.isFile() && file.length() == fileSize;
    }

    @Override
    public String toString() {
        // Shows progress as finished/total, e.g. finishedParts=3/10; token and fileName are left
        // out.
        return "UploadInfo{uploadId=" + uploadId + ", finishedParts=" + finishedParts + "/" + totalParts
                + ", file=" + filePath + ", size=" + fileSize + "}";
    }
}
