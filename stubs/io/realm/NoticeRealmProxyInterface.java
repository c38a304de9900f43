/* Stand-in for Realm's generated NoticeRealmProxyInterface (io.realm): the field accessors Notice
 * implements. */
package io.realm;

public interface NoticeRealmProxyInterface {
    String realmGet$noticeId();

    void realmSet$noticeId(String value);

    String realmGet$noticeProjectId();

    void realmSet$noticeProjectId(String value);

    String realmGet$noticeTitle();

    void realmSet$noticeTitle(String value);

    String realmGet$noticeImage();

    void realmSet$noticeImage(String value);

    String realmGet$noticeContent();

    void realmSet$noticeContent(String value);

    String realmGet$noticePublishTime();

    void realmSet$noticePublishTime(String value);

    String realmGet$noticeImageUrl();

    void realmSet$noticeImageUrl(String value);
}
