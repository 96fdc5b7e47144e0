/*
 * Carries what FileDownloader needs to build its OkHttp request.
 */
package com.cysatec.kinggrid.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An absolute url plus the headers to send. A GET unless setPost(true), which sends an empty
 * form body.
 */
public class DownloadRequest {

    public String url;
    boolean post;
    /**
     * Sends headers in insertion order; adding the same name twice keeps only the last value.
     */
    final Map<String, String> headers = new LinkedHashMap<>();

    public void setPost(boolean post) {
        this.post = post;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
