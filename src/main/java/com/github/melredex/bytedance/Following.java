package com.github.melredex.bytedance;

import java.util.List;

import lombok.Data;

/**
 * One page of the user's followings; cursor is where the next page starts.
 */
@Data
public class Following {

    private Integer cursor;

    private Boolean hasMore;

    private Integer total;

    private List<UserInfo> list;

}
