package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The user in a login, register or bind reply: user name, session key and user id, read from the
 * reply's datas node. A key of "0" means the account is bound but not logged in.
 */
public class ResponseUser {

    @JsonProperty("username")
    private String userName;
    @JsonProperty("key")
    private String key;
    @JsonProperty("userid")
    private String userId;

    public ResponseUser(JsonNode datas) {
        userName = datas.path("username").asText();
        key = datas.path("key").asText();
        userId = datas.path("userid").asText();
    }

    public String getUserName() {
        return userName;
    }

    public String getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }
}
