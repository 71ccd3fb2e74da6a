package com.dn.pcmplayer;

/**
 * One row of the browser: a folder (type 1) or a file (type 2). The size is a file's length in
 * bytes, or a folder's child count.
 */
public class FileItem {
    String path;
    String name;
    int type;
    long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
