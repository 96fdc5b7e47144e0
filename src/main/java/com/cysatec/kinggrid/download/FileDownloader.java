/*
 * Builds an OkHttp request from a DownloadRequest and enqueues it on one shared client. On a
 * response it streams the body in 8 KB chunks to a file, reporting each chunk through
 * DownloadListener before the final success or failure call. The instance is a lazily created
 * singleton, so all downloads share one client and its connection pool.
 */
package com.cysatec.kinggrid.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file at a time into a folder, on OkHttp's own threads.
 */
public class FileDownloader {

    private static FileDownloader instance;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized FileDownloader instance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Creates dir if needed and saves the body as dir/fileName. A response other than 2xx, or any
     * error on the way, ends in onFailure and removes the partial file.
     */
    public void donwloadFile(String dir, DownloadRequest request, String fileName, final DownloadListener listener) {
        Request.Builder builder = new Request.Builder().url(request.url);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            // header replaces any value already set under the same name.
            builder.header(header.getKey(), header.getValue());
        }
        if (request.post) {
            // An empty form body is needed because OkHttp's post requires a body.
            builder.post(new FormBody.Builder().build());
        }
        final File file = new File(dir, fileName);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The file has not been opened at this point, so there is nothing to delete.
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        listener.onFailure();
                        return;
                    }
                    // The result of mkdirs is ignored. If the folder cannot be made, opening the
                    // stream below throws, and the catch reports the failure.
                    file.getParentFile().mkdirs();
                    // Is -1 when the length is unknown, and is passed on to onProgress unchanged.
                    long total = response.body().contentLength();
                    long sum = 0;
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sum += len;
                            // sum is the running total: for a 20000-byte body read in full chunks,
                            // the calls report 8192, 16384 and then 20000.
                            listener.onProgress(total, sum, false);
                        }
                    } finally {
                        out.close();
                    }
                    // Sent after the stream is closed, so the file is complete when done is true.
                    listener.onProgress(total, sum, true);
                    listener.onSuccess(file);
                } catch (IOException e) {
                    file.delete();
                    listener.onFailure();
                } finally {
                    // Releases the connection on every path, including the early return for a
                    // non-2xx status.
                    response.close();
                }
            }
        });
    }
}
