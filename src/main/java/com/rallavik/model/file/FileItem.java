/*
 * Abstract base holding a file path, read from the JSON key filepath with optString, which gives a
 * default instead of failing when the key is absent.
 */
package com.rallavik.model.file;

import org.json.JSONObject;

public abstract class FileItem {

    private String filePath;

    public FileItem(JSONObject json) {
        setFilePath(json.optString("filepath"));
    }
    
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
