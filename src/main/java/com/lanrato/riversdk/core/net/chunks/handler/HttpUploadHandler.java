/*
 * Uploads a local file chunk by chunk as HTTP multipart POSTs, filling in the prepare, read,
 * write, reset and cancel hooks of BaseTaskHandler. prepare opens the file at the task's completed
 * length. readChunk fills a buffer and stores the byte count. writeChunk wraps that buffer in a
 * ChunkRequestBody, adds form fields and headers, and runs the call synchronously. The stored
 * count drives getChunkSize and so the body length, which means readChunk must run before
 * writeChunk for each chunk. The live call and body are kept so cancel can abort the request and
 * getInitialOffset can add bytes already sent.
 */
package com.lanrato.riversdk.core.net.chunks.handler;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class HttpUploadHandler extends BaseTaskHandler {

    private static final String TAG = "DFHttpUploadHandler";

    /**
     * Only returned by getTimeoutSeconds, giving 120 seconds; the length of each chunk comes from
     * lastReadCount instead.
     */
    private static final int CHUNK_SIZE = 120;

    /**
     * Reader to read data from the local file
     */
    protected RandomAccessFile file;

    /**
     * Response body returned by the server
     */
    protected String responseBody;

    /**
     * Bytes returned by the most recent file read; getChunkSize reports it, so it sets both the
     * request body length and its copy buffer size, and reset clears it to 0.
     */
    private int lastReadCount = 0;

    /**
     * Current request body and call, kept to cancel later
     */
    private ChunkRequestBody requestBody;
    /**
     * Replaced on every writeChunk and null before the first one; cancel uses it to abort an
     * in-flight request.
     */
    private Call call;

    /**
     * Both checks return true unconditionally, so this handler adds no stop or rejection rule of
     * its own; failures reach the caller as exceptions from writeChunk.
     */
    @Override
    protected boolean shouldContinue() {
        return true;
    }

    @Override
    protected boolean isTransferOk() {
        return true;
    }

    /**
     * Seeking to the completed length lets a resumed task skip bytes already uploaded, e.g. a
     * completed length of 2048 makes the first read start at byte 2048.
     */
    @Override
    protected void prepare(DownloadTask task) throws Exception {
        file = new RandomAccessFile(task.getFilePath(), "r");
        // seek start point of chunk with bytes offset
        file.seek(task.getCompletedLength());
    }

    /**
     * A new buffer is allocated per chunk; the final chunk may fill only part of it, and at end of
     * file RandomAccessFile.read returns -1, which is stored unchanged.
     */
    @Override
    protected byte[] readChunk(DownloadTask task) throws IOException {
        byte[] buffer = new byte[getBufferSize()];

        // read data from file to chunk buffer
        lastReadCount = file.read(buffer, 0, getBufferSize());

        return buffer;
    }

    /**
     * Returns null only if the charset is rejected, which does not happen for UTF-8, a charset
     * every Java platform supports.
     */
    private String urlEncode(String name) {
        try {
            return URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void writeChunk(byte[] data, DownloadTask task) throws Exception {
        // Replacing the previous body means getInitialOffset counts only bytes sent for the
        // current chunk.
        requestBody = new ChunkRequestBody(data);

        // build HTTP multipart post body
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("body", this.task.getFileName(), requestBody);

        // Extra form fields follow the file part named "body"; a null map adds none.
        Map<String, String> paramsMap = this.task.getRequestParams();
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                bodyBuilder.addFormDataPart(key, paramsMap.get(key));
            }
        }

        MultipartBody body = bodyBuilder.build();

        // header
        Request.Builder reqBuilder = new Request.Builder()
                .addHeader("Content-Range", "bytes " + task.getChunkStart()
                        + "-" + (task.getChunkEnd() - 1) + "/" + file.length())
                .addHeader("Content-Disposition", "attachment; filename=" + urlEncode("body"))
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-Type", "multipart/form-data")
                .url(task.getTargetUrl())
                .post(body);

        // OkHttp's addHeader appends, so a task header with the same name as one set above, such
        // as Connection, is sent in addition to it rather than replacing it.
        Map<String, String> headersMap = this.task.getRequestHeaders();
        if (headersMap != null) {
            for (String key : headersMap.keySet()) {
                reqBuilder.addHeader(key, headersMap.get(key));
            }
        }

        Request request = reqBuilder.build();

        call = createHttpClient().newCall(request);
        // Cleared first so a failing request leaves no response text from the previous chunk.
        responseBody = null;

        try {
            // Blocks until the server replies; a non-2xx status becomes an IllegalStateException
            // with the HTTP message, while an IOException cancels the call and is rethrown.
            Response response = call.execute();
            if (response.isSuccessful()) {
                responseBody = response.body().string();
            } else {
                throw new IllegalStateException(response.message());
            }
        } catch (IOException e) {
            call.cancel();
            throw e;
        }
    }

    @Override
    public void cancel() {
        // Cancelling the OkHttp call makes a blocking execute in writeChunk throw IOException;
        // call is null until the first chunk is written.
        if (call != null) {
            call.cancel();
        }

        super.cancel();
    }

    @Override
    protected void reset() {
        // If close throws, the exception is printed and the fields after it keep their values.
        super.reset();
        try {
            file.close();
            file = null;
            requestBody = null;
            responseBody = null;
            lastReadCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getTimeoutSeconds() {
        return CHUNK_SIZE;
    }

    @Override
    protected int getChunkSize() {
        return lastReadCount;
    }

    @Override
    protected long getFileSize() {
        long fileLength = 0;
        if (file != null) {
            try {
                fileLength = file.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileLength;
    }

    /**
     * Adds the current body's sent bytes to the base offset so progress includes a partly sent
     * chunk; before the first chunk it is just the base value.
     */
    @Override
    protected long getInitialOffset() {
        if (requestBody == null) {
            return super.getInitialOffset();
        } else {
            return super.getInitialOffset() + requestBody.bytesWritten;
        }
    }

    /**
     * Multipart HTTP request body that uploads one chunk and reports progress
     */
    protected class ChunkRequestBody extends RequestBody {

        /**
         * Buffer inputStream which manage request body data
         */
        private ByteArrayInputStream buffer;

        /**
         * Upload process status
         */
        private long bytesWritten;

        /**
         * Only the first getChunkSize bytes are wrapped, so the unused tail of a partly filled
         * buffer is never sent.
         */
        ChunkRequestBody(byte[] data) {

            buffer = new ByteArrayInputStream(data, 0, getChunkSize());
        }

        @Override
        public long contentLength() {
            return getChunkSize();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        /**
         * Copies in pieces of at most getChunkSize bytes, flushing and reporting progress after
         * each piece; because the buffer is exactly that size, a chunk normally goes out in one
         * pass.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {

            int readBytes;
            byte[] temp = new byte[getChunkSize()];

            // write chunk data to the sink
            while ((readBytes = buffer.read(temp)) != -1) {

                // do upload network operation here
                sink.write(temp, 0, readBytes);
                sink.flush();

                // update upload status
                bytesWritten += readBytes;

                // update task process status
                updateProgress(readBytes);
            }

            // reset buffer status
            buffer.reset();
            // Closing a ByteArrayInputStream has no effect, so after the reset above a second
            // writeTo on this body sends the same bytes again.
            buffer.close();
        }
    }
}
