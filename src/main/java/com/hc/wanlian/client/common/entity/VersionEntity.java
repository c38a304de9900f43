/*
 * Holds an upgrade-check response in public fields that Jackson binds directly. Snake_case keys
 * such as upgrade_code and download_url are mapped through @JsonProperty, and the rest bind by
 * field name. toString renders every field on one line and quotes the text values.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionEntity {
    /**
     * The numeric fields are primitives, so absent keys read as 0.
     */
    @JsonProperty(value = "upgrade_code")
    public int upgradeCode;
    public String title;
    @JsonProperty(value = "release_time")
    public long releaseTime;
    public int interval;
    @JsonProperty(value = "limit_times")
    public int limitTimes;
    public String subtitle;
    @JsonProperty(value = "download_url")
    public String downloadUrl;
    public String description;
    @JsonProperty(value = "apk_size")
    public int apkSize;
    @JsonProperty(value = "remote_version")
    public String remoteVersion;

    @Override
    public String toString() {
        return "VersionEntity{" +
                "upgradeCode=" + upgradeCode +
                ", title='" + title + '\'' +
                ", releasTime=" + releaseTime +
                ", interval=" + interval +
                ", limitTimes=" + limitTimes +
                ", subtitle='" + subtitle + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", description='" + description + '\'' +
                ", apkSize=" + apkSize +
                ", remoteVersion='" + remoteVersion + '\'' +
                '}';
    }
}
