/*
 * Declares a request that collects named string fields and named files for upload, each readable
 * back as a map.
 */
package com.ixtetec.framework.http.volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    public void addStringUpload(String name, String contents);
    public void addFileUpload(String param, File file);
    public Map<String, String> getStringUploads();
    public Map<String, File> getFileUploads();
}
