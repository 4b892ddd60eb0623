package com.github.melredex.bytedance;

import lombok.Data;

/**
 * The "data" of an access token or user info reply, and one user in a fan or following list.
 */
@Data
public class UserInfo {

    /**
     * A token reply fills accessToken, expiresIn and openId; nickname comes from user info or a
     * list entry.
     */
    private String accessToken;

    private Long expiresIn;

    private String openId;

    private String nickname;

}
