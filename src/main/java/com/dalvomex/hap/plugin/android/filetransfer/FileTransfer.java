/*
 * Sends one file as a multipart form POST with OkHttp and reports byte progress while the body is
 * written. upload builds the body, wraps it in ProgressRequestBody, adds the option headers and
 * enqueues the call; the answer reaches the RequestCallback on OkHttp's worker thread, not the
 * main thread.
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads a file as a multipart POST. Options: "url", "filePath", "attachName" (the form field)
 * and "header" (a map of request headers).
 */
public class FileTransfer {
    /**
     * One client for all uploads, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    public void upload(Map<String, Object> option, RequestCallback callback, ProgressRequestListener listener) {
        // Options are read with String.valueOf, so a missing one becomes the text "null".
        File file = new File(String.valueOf(option.get("filePath")));
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // A single form part: the field name comes from attachName, the file name from the file
        // itself.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(String.valueOf(option.get("attachName")), file.getName(), fileBody).build();
        Request.Builder request = new Request.Builder().url(String.valueOf(option.get("url")))
                .post(new ProgressRequestBody(body, listener));
        Object header = option.get("header");
        if (header instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) header).entrySet()) {
                // Entries with null values are skipped; header replaces an earlier value of the
                // same name.
                if (entry.getValue() != null) {
                    request.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full once; no body gives empty text.
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    // Non-2xx answers fail with the status code and the server's text in the
                    // message.
                    callback.onError(new IOException("HTTP " + response.code() + " " + text));
                }
            }
        });
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressRequestListener listener;

        ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A fresh counting sink is built on each writeTo, so a repeated write counts again
            // from zero.
            long length = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Example: a 10,000-byte body written as 8,192 then 1,808 bytes reports 8,192,
                    // then 10,000 with done true.
                    written += byteCount;
                    if (listener != null) {
                        listener.onRequestProgress(written, length, written == length);
                    }
                }
            });
            body.writeTo(counting);
            // Flushing pushes the last buffered bytes through the counting sink, so the final
            // progress call comes before writeTo returns.
            counting.flush();
        }
    }
}
