package com.github.melredex.bytedance;

import java.util.List;

import lombok.Data;

/** One page of the user's followings. */
@Data
public class Following {

    /**
     * Pass this back as the next request's cursor to read the next page.
     */
    private Integer cursor;

    private Boolean hasMore;

    private Integer total;

    private List<UserInfo> list;

}
