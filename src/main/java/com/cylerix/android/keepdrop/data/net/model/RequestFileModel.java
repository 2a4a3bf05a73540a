/*
 * Request body that lists files by key and path as a content list of nested File entries. Both
 * classes are plain holders with public fields, getters, setters and a toString for debugging.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.util.List;

public class RequestFileModel {
    public List<File> content;

    public RequestFileModel() {
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public RequestFileModel(List<File> content) {
        this.content = content;
    }

    public void setContent(List<File> content) {
        this.content = content;
    }

    public List<File> getContent() {
        return content;
    }

    /**
     * Static, so a File can be built on its own, as new RequestFileModel.File(key, path), with no
     * outer instance.
     */
    public static class File {

        /**
         * fileKey : "key"
         * path : "img_0001"
         */

        public String fileKey;
        public String path;

        public File() {
        }

        public File(String fileKey, String path) {
            this.fileKey = fileKey;
            this.path = path;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getPath() {
            return path;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return "File{" +
                    "fileKey='" + fileKey + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, which for standard lists calls File.toString on each
        // entry, e.g. RequestFileModel{content=[File{fileKey='k', path='p'}]}.
        return "RequestFileModel{" +
                "content=" + content +
                '}';
    }
}
