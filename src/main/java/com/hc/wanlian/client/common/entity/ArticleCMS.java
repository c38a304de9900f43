/*
 * Holds one CMS article as bound from JSON by Jackson. Each private field is mapped to a
 * snake_case key through @JsonProperty and exposed through a plain getter and setter pair. Nothing
 * here validates or converts values: ids, flags, counts and times all stay as the strings
 * received, and a key missing from the JSON leaves its field null. The class is Serializable with
 * a fixed serialVersionUID, so changing that constant stops earlier serialized instances from
 * reading back.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ArticleCMS implements Serializable {

    /**
     * Must stay unchanged for serialized copies to deserialize after fields change. Adding a field
     * stays compatible, and the new field reads back as null from older data.
     */
    private static final long serialVersionUID = 6452316979784267591L;

    /**
     * Jackson matches the key in the annotation. setArticleId and getArticleId share the implicit
     * property name articleId with this field, so all three map to article_id in both directions.
     * Renaming the field without its accessors would make Jackson see two properties.
     */
    @JsonProperty("article_id")
    private String articleId;

    @JsonProperty("article_title")
    private String articleTitle;

    @JsonProperty("article_class_id")
    private String articleClassId;

    @JsonProperty("article_origin")
    private String articleOrigin;

    @JsonProperty("article_origin_address")
    private String articleOriginAddress;

    @JsonProperty("article_author")
    private String articleAuthor;

    @JsonProperty("article_abstract")
    private String articleAbstract;

    @JsonProperty("article_content")
    private String articleContent;

    /**
     * article_image_url, article_image and article_image_all are bound independently; this class
     * never derives one from another.
     */
    @JsonProperty("article_image_url")
    private String articleImageUrl;

    @JsonProperty("article_image")
    private String articleImage;

    @JsonProperty("article_keyword")
    private String articleKeyword;

    @JsonProperty("article_link")
    private String articleLink;

    @JsonProperty("article_goods")
    private String articleGoods;

    /**
     * Start, end, publish, verify and modify times are raw strings, so any ordering or range check
     * must parse them first.
     */
    @JsonProperty("article_start_time")
    private String articleStartTime;

    @JsonProperty("article_end_time")
    private String articleEndTime;

    @JsonProperty("article_publish_time")
    private String articlePublishTime;

    /**
     * The click count is text. By default Jackson also accepts a JSON number here and stores its
     * text. Compared as strings, "10" sorts before "9", so parse with Integer.valueOf before
     * sorting or summing.
     */
    @JsonProperty("article_click")
    private String articleClick;

    /**
     * The sort value is text as well and has the same string-ordering trap as the counts.
     */
    @JsonProperty("article_sort")
    private String articleSort;

    /**
     * Flags arrive as strings, and this class does not decide which value means on or off.
     */
    @JsonProperty("article_commend_flag")
    private String articleCommendFlag;

    @JsonProperty("article_comment_flag")
    private String articleCommentFlag;

    @JsonProperty("article_verify_admin")
    private String articleVerifyAdmin;

    @JsonProperty("article_verify_time")
    private String articleVerifyTime;

    /**
     * The state is stored as received; no allowed set of values is enforced here.
     */
    @JsonProperty("article_state")
    private String articleState;

    @JsonProperty("article_publisher_name")
    private String articlePublisherName;

    @JsonProperty("article_publisher_id")
    private String articlePublisherId;

    @JsonProperty("article_type")
    private String articleType;

    @JsonProperty("article_attachment_path")
    private String articleAttachmentPath;

    @JsonProperty("article_image_all")
    private String articleImageAll;

    @JsonProperty("article_modify_time")
    private String articleModifyTime;

    @JsonProperty("article_tag")
    private String articleTag;

    /**
     * The comment count, like the click and share counts, needs parsing before arithmetic; null
     * means the key was absent.
     */
    @JsonProperty("article_comment_count")
    private String articleCommentCount;

    /**
     * The six attitude fields bind one-to-one to article_attitude_1 through article_attitude_6. A
     * key with a different number would no longer fill its field.
     */
    @JsonProperty("article_attitude_1")
    private String articleAttitude1;

    @JsonProperty("article_attitude_2")
    private String articleAttitude2;

    @JsonProperty("article_attitude_3")
    private String articleAttitude3;

    @JsonProperty("article_attitude_4")
    private String articleAttitude4;

    @JsonProperty("article_attitude_5")
    private String articleAttitude5;

    @JsonProperty("article_attitude_6")
    private String articleAttitude6;

    @JsonProperty("article_title_short")
    private String articleTitleShort;

    @JsonProperty("article_verify_reason")
    private String articleVerifyReason;

    /**
     * Another string flag, bound as-is with no interpretation here.
     */
    @JsonProperty("article_attitude_flag")
    private String articleAttitudeFlag;

    @JsonProperty("article_commend_image_flag")
    private String articleCommendImageFlag;

    /**
     * The share count is text and behaves like the other counts: parse it before comparing.
     */
    @JsonProperty("article_share_count")
    private String articleShareCount;

    /**
     * Accessors only copy the reference. A setter accepts null, and a getter returns whatever was
     * last set or bound.
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleClassId(String articleClassId) {
        this.articleClassId = articleClassId;
    }

    public String getArticleClassId() {
        return articleClassId;
    }

    public void setArticleOrigin(String articleOrigin) {
        this.articleOrigin = articleOrigin;
    }

    public String getArticleOrigin() {
        return articleOrigin;
    }

    public void setArticleOriginAddress(String articleOriginAddress) {
        this.articleOriginAddress = articleOriginAddress;
    }

    public String getArticleOriginAddress() {
        return articleOriginAddress;
    }

    public void setArticleAuthor(String articleAuthor) {
        this.articleAuthor = articleAuthor;
    }

    public String getArticleAuthor() {
        return articleAuthor;
    }

    public void setArticleAbstract(String articleAbstract) {
        this.articleAbstract = articleAbstract;
    }

    public String getArticleAbstract() {
        return articleAbstract;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleImageUrl(String articleImageUrl) {
        this.articleImageUrl = articleImageUrl;
    }

    public String getArticleImageUrl() {
        return articleImageUrl;
    }

    public void setArticleImage(String articleImage) {
        this.articleImage = articleImage;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public void setArticleKeyword(String articleKeyword) {
        this.articleKeyword = articleKeyword;
    }

    public String getArticleKeyword() {
        return articleKeyword;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleGoods(String articleGoods) {
        this.articleGoods = articleGoods;
    }

    public String getArticleGoods() {
        return articleGoods;
    }

    public void setArticleStartTime(String articleStartTime) {
        this.articleStartTime = articleStartTime;
    }

    public String getArticleStartTime() {
        return articleStartTime;
    }

    public void setArticleEndTime(String articleEndTime) {
        this.articleEndTime = articleEndTime;
    }

    public String getArticleEndTime() {
        return articleEndTime;
    }

    public void setArticlePublishTime(String articlePublishTime) {
        this.articlePublishTime = articlePublishTime;
    }

    public String getArticlePublishTime() {
        return articlePublishTime;
    }

    public void setArticleClick(String articleClick) {
        this.articleClick = articleClick;
    }

    public String getArticleClick() {
        return articleClick;
    }

    public void setArticleSort(String articleSort) {
        this.articleSort = articleSort;
    }

    public String getArticleSort() {
        return articleSort;
    }

    public void setArticleCommendFlag(String articleCommendFlag) {
        this.articleCommendFlag = articleCommendFlag;
    }

    public String getArticleCommendFlag() {
        return articleCommendFlag;
    }

    public void setArticleCommentFlag(String articleCommentFlag) {
        this.articleCommentFlag = articleCommentFlag;
    }

    public String getArticleCommentFlag() {
        return articleCommentFlag;
    }

    public void setArticleVerifyAdmin(String articleVerifyAdmin) {
        this.articleVerifyAdmin = articleVerifyAdmin;
    }

    public String getArticleVerifyAdmin() {
        return articleVerifyAdmin;
    }

    public void setArticleVerifyTime(String articleVerifyTime) {
        this.articleVerifyTime = articleVerifyTime;
    }

    public String getArticleVerifyTime() {
        return articleVerifyTime;
    }

    public void setArticleState(String articleState) {
        this.articleState = articleState;
    }

    public String getArticleState() {
        return articleState;
    }

    public void setArticlePublisherName(String articlePublisherName) {
        this.articlePublisherName = articlePublisherName;
    }

    public String getArticlePublisherName() {
        return articlePublisherName;
    }

    public void setArticlePublisherId(String articlePublisherId) {
        this.articlePublisherId = articlePublisherId;
    }

    public String getArticlePublisherId() {
        return articlePublisherId;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleAttachmentPath(String articleAttachmentPath) {
        this.articleAttachmentPath = articleAttachmentPath;
    }

    public String getArticleAttachmentPath() {
        return articleAttachmentPath;
    }

    public void setArticleImageAll(String articleImageAll) {
        this.articleImageAll = articleImageAll;
    }

    public String getArticleImageAll() {
        return articleImageAll;
    }

    public void setArticleModifyTime(String articleModifyTime) {
        this.articleModifyTime = articleModifyTime;
    }

    public String getArticleModifyTime() {
        return articleModifyTime;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public void setArticleCommentCount(String articleCommentCount) {
        this.articleCommentCount = articleCommentCount;
    }

    public String getArticleCommentCount() {
        return articleCommentCount;
    }

    public void setArticleAttitude1(String articleAttitude1) {
        this.articleAttitude1 = articleAttitude1;
    }

    public String getArticleAttitude1() {
        return articleAttitude1;
    }

    public void setArticleAttitude2(String articleAttitude2) {
        this.articleAttitude2 = articleAttitude2;
    }

    public String getArticleAttitude2() {
        return articleAttitude2;
    }

    public void setArticleAttitude3(String articleAttitude3) {
        this.articleAttitude3 = articleAttitude3;
    }

    public String getArticleAttitude3() {
        return articleAttitude3;
    }

    public void setArticleAttitude4(String articleAttitude4) {
        this.articleAttitude4 = articleAttitude4;
    }

    public String getArticleAttitude4() {
        return articleAttitude4;
    }

    public void setArticleAttitude5(String articleAttitude5) {
        this.articleAttitude5 = articleAttitude5;
    }

    public String getArticleAttitude5() {
        return articleAttitude5;
    }

    public void setArticleAttitude6(String articleAttitude6) {
        this.articleAttitude6 = articleAttitude6;
    }

    public String getArticleAttitude6() {
        return articleAttitude6;
    }

    public void setArticleTitleShort(String articleTitleShort) {
        this.articleTitleShort = articleTitleShort;
    }

    public String getArticleTitleShort() {
        return articleTitleShort;
    }

    public void setArticleAttitudeFlag(String articleAttitudeFlag) {
        this.articleAttitudeFlag = articleAttitudeFlag;
    }

    public String getArticleAttitudeFlag() {
        return articleAttitudeFlag;
    }

    public void setArticleCommendImageFlag(String articleCommendImageFlag) {
        this.articleCommendImageFlag = articleCommendImageFlag;
    }

    public String getArticleCommendImageFlag() {
        return articleCommendImageFlag;
    }

    public void setArticleShareCount(String articleShareCount) {
        this.articleShareCount = articleShareCount;
    }

    public String getArticleShareCount() {
        return articleShareCount;
    }

    /**
     * These accessors come last but belong to the field bound to article_verify_reason.
     */
    public void setArticleVerifyReason(String articleVerifyReason) {
        this.articleVerifyReason = articleVerifyReason;
    }

    public String getArticleVerifyReason() {
        return articleVerifyReason;
    }
}
