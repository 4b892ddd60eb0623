package com.github.melredex.bytedance;

import java.util.List;

import lombok.Data;

/** One page of the user's fans. */
@Data
public class Fan {

    /**
     * Pass this back as the next request's cursor to read the next page.
     */
    private Integer cursor;

    private Boolean hasMore;

    private Integer total;

    private List<UserInfo> list;

}
