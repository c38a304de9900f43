/*
 * Describes a project (store) and its building layer, bound from JSON by Jackson and also stored
 * through Realm as a RealmObject. Most fields are plain strings passed through accessors. The
 * banner URL list is flattened into bannerAllUrlStr, and getBannerAllUrl() rebuilds its result
 * only from that string. After the list is set, setBannerAllUrlStr() must run before the list
 * getter gives those URLs back. deviceList is excluded from JSON, so it is set only through
 * setDeviceList.
 */
package com.hc.wanlian.client.common.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Project extends RealmObject implements Serializable {
    private String type;//项目类型
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return this.type;
    }
    @JsonProperty("store_name")
    private String storeName;//项目名称

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return this.storeName;
    }

    @JsonProperty("store_id")
    private String storeId;//项目id
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return this.storeId;
    }
    @JsonProperty("layer_id")
    private String layerId;//楼栋id

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return this.layerId;
    }
    @JsonProperty("p_id")
    private String pId;//项目中的ID

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getPId() {
        return this.pId;
    }
    @JsonProperty("layer_name")
    private String layerName;//楼栋名称
    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerName() {
        return this.layerName;
    }


    /**
     * The region ids have no annotation, so Jackson binds them by their own lower-case names.
     */
    private String areaid;
    private String cityid;
    private String provinceid;

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getAreaid() {
        return this.areaid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityid() {
        return this.cityid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public String getProvinceid() {
        return this.provinceid;
    }
    private String areainfo;
    public void setAreainfo(String areainfo) {
        this.areainfo = areainfo;
    }

    public String getAreainfo() {
        return this.areainfo;
    }
    private String banner;

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return this.banner;
    }
    private String address;//项目地址

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    private String tel;//项目电话
    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return this.tel;
    }

    private String remark;//项目备注信息
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }
    private String deleted;//删除标志

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getDeleted() {
        return this.deleted;
    }

    @JsonProperty("create_time")
    private String createTime;//创建时间

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }
    @JsonProperty("update_time")
    private String updateTime;//最后一次修改时间
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    private String sort;
    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return this.sort;
    }
    /**
     * Never filled from JSON. It holds the Realm link to Device objects and stays null until
     * setDeviceList is called.
     */
    @JsonIgnore
    private RealmList<Device> deviceList;//设备列表


    @JsonProperty("banner_url")
    private String bannerUrl;
    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
    /**
     * Set by Jackson from banner_all_url. Only setBannerAllUrlStr() reads this field;
     * getBannerAllUrl() does not.
     */
    @JsonProperty("banner_all_url")
    private ArrayList<String> bannerAllUrl;// 所有的url
    public void setBannerAllUrl(ArrayList<String> bannerAllUrl) {
        this.bannerAllUrl = bannerAllUrl;
    }
    /**
     * Rebuilds the list on each call by splitting bannerAllUrlStr on commas, and a null or empty
     * string yields an empty list. For example, "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"]. The result
     * is a fresh mutable ArrayList, so editing it changes neither this object nor the stored
     * string.
     */
    public ArrayList<String> getBannerAllUrl() {
        if (TextUtils.isEmpty(this.getBannerAllUrlStr())) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(TextUtils.split(getBannerAllUrlStr(), ",")));
    }


    /**
     * Excluded from JSON, so it is null after parsing until one of the setters runs.
     */
    @JsonIgnore
    private String bannerAllUrlStr;// bannerAllUrl以逗号拼接后保存的字符串
    public String getBannerAllUrlStr() {
        return bannerAllUrlStr;
    }
    public void setBannerAllUrlStr(String bannerAllUrlStr) {
        this.bannerAllUrlStr = bannerAllUrlStr;
    }
    /**
     * Joins the current list with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg". An empty
     * list gives an empty string, which the list getter turns back into an empty list.
     */
    public void setBannerAllUrlStr() {
        this.bannerAllUrlStr = TextUtils.join(",", this.bannerAllUrl);
    }



    public RealmList<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(RealmList<Device> deviceList) {
        this.deviceList = deviceList;
    }
}
