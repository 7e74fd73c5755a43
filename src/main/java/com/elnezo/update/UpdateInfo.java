package com.elnezo.update;

import java.io.Serializable;

/**
 * 更新信息
 */
public class UpdateInfo implements Serializable {
    public String url;
    public String filename;
    /** as the server writes it, e.g. "20.5MB" */
    public String fileLength;
    public String fileMd5;
    public String packageName;
    public String version;
}
