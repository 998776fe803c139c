/*
 * Uploads a log file in parts of MAX_PART_SIZE bytes and keeps an UploadInfo record in LogDao so
 * an interrupted upload can resume. prepare finds or creates the record, drops it if it no longer
 * matches the file, optionally checks the server's progress and sets the task's start offset.
 * writeChunk sends one part with its session parameters and parses the reply into uploadResponse.
 * shouldContinue saves each acknowledged part and advances partNumber, and isTransferOk deletes
 * the record once done. reset clears this state and closes LogDao.
 */
package com.lanrato.riversdk.core.log;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.core.upload.db.UploadInfo;
import com.lanrato.riversdk.core.log.model.UploadPartResponse;
import com.lanrato.riversdk.core.log.model.UploadResponse;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.handler.HttpUploadHandler;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHttpHandler extends HttpUploadHandler {
    private static final String TAG = "LogUploadHttpHandler";

    /**
     * 1-based number of the next part to send. prepare sets it to finished parts + 1, and
     * shouldContinue advances it after each acknowledged part.
     */
    private int partNumber = 0;

    private UploadInfo uploadInfo;

    /**
     * The last parsed part reply. It is null before the first reply and after reset.
     */
    private UploadPartResponse uploadResponse;

    @Override
    protected int getBufferSize() {
        return LogRequestUtils.MAX_PART_SIZE;
    }

    @Override
    protected boolean shouldContinue() {
        if (uploadResponse == null || !uploadResponse.isSuccess()) return false;

        // The server's part number becomes the finished count. Example: a reply with part 2 stores
        // 2 in memory and in LogDao, and the next part sent is 3.
        partNumber = uploadResponse.getPart();
        uploadInfo.setFinishedParts(partNumber);
        LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), partNumber);
        partNumber += 1;

        return true;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        File f = new File(task.getFilePath());
        if ((!f.exists() || f.length() == 0)) {
            throw new BaseTaskHandler.FileNotExistsException();
        }

        // A record set beforehand through setUploadInfo is kept; otherwise one is looked up by
        // file path.
        if (uploadInfo == null) {
            uploadInfo = LogDao.getInstance().queryByFilePath(task.getFilePath());
        }

        if (uploadInfo == null) {
            createUploadInfo();
            // A new record has 0 finished parts, so sending starts at part 1.
            partNumber = uploadInfo.getFinishedParts() + 1;

            super.prepare(task);
            return;
        }

        // A record that cannot resume, was made for a file of another size or is already complete
        // is dropped. The recursive call then repeats the lookup, which leads to a new session.
        if (!uploadInfo.isResumable()
                || uploadInfo.getFileSize() != f.length()
                || uploadInfo.isCompleted()) {
            LogDao.getInstance().delete(uploadInfo.getUploadId());
            uploadInfo = null;
            //retry
            prepare(task);
            return;
        }

        // ext true marks a file just prepared for a new session, so the server progress check is
        // skipped. A null or false ext runs the check.
        if (task.getExt() == null || !(boolean) task.getExt()) {
            //需要检查断点续传
            checkResumeProgress(uploadInfo);
        }
        partNumber = uploadInfo.getFinishedParts() + 1;

        super.prepare(task);
    }

    private void createUploadInfo() throws Exception {
        UploadResponse createUploadInfoResponse = LogRequestUtils.createUpload("");
        if (createUploadInfoResponse.isNetError()) {
            throw new BaseTaskHandler.NetException(createUploadInfoResponse.getMessage());
        } else if (!createUploadInfoResponse.isCodeOk() || !createUploadInfoResponse.isResultOk()) {
            throw new BaseTaskHandler.ServerReturnException(createUploadInfoResponse.getMessage());
        }

        String token = createUploadInfoResponse.getToken();
        String uploadId = createUploadInfoResponse.getUploadId();
        File file = new File(task.getFilePath());
        int partCount = LogRequestUtils.getPartCount(file.length());

        uploadInfo = new UploadInfo(uploadId, token, 0, partCount, file.getName(),
                file.getAbsolutePath(), file.length());
        LogDao.getInstance().insert(uploadInfo);
    }

    private void checkResumeProgress(UploadInfo uploadInfo) throws Exception {
        int finishedPartsServer = LogRequestUtils.resumeUpload(uploadInfo.getUploadId());
        /**
         * finishedPartsServer=-1：查询失败；
         *                      =0: 已创建上传任务但还未上传任何分片；
         *                      >0：已经上传成功的分片ID
         */
        if (finishedPartsServer == -1) {
            throw new BaseTaskHandler.NetException();
        }

        // The server count wins over the local one and is saved to LogDao.
        if (uploadInfo.getFinishedParts() != finishedPartsServer) {
            uploadInfo.setFinishedParts(finishedPartsServer);
            LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), finishedPartsServer);
        }

        //断点续传，设置上传起始点
        long startLength = finishedPartsServer * LogRequestUtils.MAX_PART_SIZE;
        task.setChunkStart(startLength);
        task.setCompletedLength(startLength);
    }

    @Override
    protected void writeChunk(byte[] buffer, DownloadTask task) throws Exception {
        int isLastInt = 0;
        // Only the part whose number equals totalParts is flagged as last. Example: with 3 parts,
        // part 3 sends isLast 1.
        if (partNumber == uploadInfo.getTotalParts()) isLastInt = 1;

        Map<String, String> params = buildUploadParams(uploadInfo.getUploadId(), uploadInfo.getToken(),
                isLastInt, partNumber, getFileSize());
        // The parameters must be set before super.writeChunk so that this part's request carries
        // them.
        task.setRequestParams2(params);
        super.writeChunk(buffer, task);

        // The reply is read from responseBody only after the inherited write has run.
        parseUploadResponse();
        if (uploadResponse != null) {
            if (uploadResponse.isComplete()) {
                // A complete reply leads to urlEncode, which always ends by throwing.
                urlEncode(uploadInfo.getUploadId());
            } else if (!uploadResponse.isSuccess()) {
                throw new BaseTaskHandler.ServerReturnException(uploadResponse.getMessage());
            }
        }
    }

    /**
     * Fetches a new token for the same uploadId and stores it in memory and in LogDao. It then
     * throws so the current chunk ends in failure, and later requests use the stored token.
     */
    private void urlEncode(String uploadId) throws Exception {
        UploadResponse createUploadInfoResponse = LogRequestUtils.createUpload(uploadId);
        if (createUploadInfoResponse.isNetError()
                || (!createUploadInfoResponse.isCodeOk() || !createUploadInfoResponse.isResultOk())) {
            throw new BaseTaskHandler.ServerReturnException(createUploadInfoResponse.getMessage());
        }

        String token = createUploadInfoResponse.getToken();
        uploadInfo.setToken(token);
        LogDao.getInstance().updateToken(uploadId, token);

        throw new Exception("Invalid token!!");
    }

    @Override
    protected boolean isTransferOk() {
        // The record is deleted only when the last reply succeeded and the record reports
        // completion.
        if (uploadResponse != null && uploadResponse.isSuccess() && uploadInfo.isCompleted()) {
            LogDao.getInstance().delete(uploadInfo.getUploadId());
            return true;
        }

        return false;
    }

    private void parseUploadResponse() {
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject uploadPartResponse = new JSONObject(responseBody);
                uploadResponse = new UploadPartResponse();
                uploadResponse.setCode(uploadPartResponse.optInt("code"));
                uploadResponse.setResult(uploadPartResponse.optInt("result"));
                // getJSONObject throws when "data" is missing. The new reply then keeps its code
                // and result but has part 0 and no message.
                JSONObject data = uploadPartResponse.getJSONObject("data");
                uploadResponse.setPart(data.optInt("part"));
                uploadResponse.setMessage(uploadPartResponse.optString("msg"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Map<String, String> buildUploadParams(String uploadId, String token, int isLast,
                                                  int partNumber, long fileSize) {
        // createBaseParams runs once per part, so each part gets a fresh timeStamp.
        Bundle postParams = LogRequestUtils.createBaseParams();
        postParams.putString("uploadId", uploadId);
        postParams.putString("token", token);
        postParams.putString("partNumber", String.valueOf(partNumber));
        postParams.putString("isLast", String.valueOf(isLast));
        postParams.putString("size", String.valueOf(fileSize));

        RequestEntity entity = new RequestEntity(postParams);

        return entity;
    }

    @Override
    protected void reset() {
        // Clears this class's per-task state after the parent's reset, then closes LogDao.
        super.reset();
        uploadInfo = null;
        partNumber = 0;
        uploadResponse = null;
        LogDao.getInstance().close();
    }

    public UploadInfo validateTask() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }
}
