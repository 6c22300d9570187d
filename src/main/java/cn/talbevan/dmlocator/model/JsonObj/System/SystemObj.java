/*
 * JSON response bean that describes a released client version: size, description, links, type,
 * force-update and display flags, plus an integer version used for comparison.
 */
package cn.talbevan.dmlocator.model.JsonObj.System;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.info.ClientInfo;

public class SystemObj extends BaseGMJBean {
    public String version;
    public String fileSize;
    public String description;
    public String childClass;
    public String downloadUrl;
    public String feedbackUrl;
    public String findUrl;
    public int versionType;
    public int forceUpdate;
    public int updateTime;
    public int isShow;
    public int versionInt;

    /**
     * True only when versionInt is strictly greater than the running client's version code, so
     * equal versions give false.
     */
    public boolean hasNewVersion() {
        return versionInt > ClientInfo.getVersionCode();
    }
}
