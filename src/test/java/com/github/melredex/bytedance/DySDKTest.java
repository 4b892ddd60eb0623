/*
 * Tests DySDK against one OpenPlatform shared by the whole class. start registers alice, bob and
 * carol, with bob and carol following alice and alice following bob, and stores a token for alice
 * that the tests reuse. Each test checks one thing: the OAuth URL's encoding, the code-for-token
 * exchange, cursor paging, followings, and failures raised as IOException.
 */
package com.github.melredex.bytedance;

import static org.junit.Assert.*;

import douyin.OpenPlatform;
import java.io.IOException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DySDKTest {

    private static final OpenPlatform platform = new OpenPlatform("key", "secret");

    private static DySDK sdk;

    private static String token;

    @BeforeClass
    public static void start() throws IOException {
        platform.addUser("alice", "Alice");
        platform.addUser("bob", "Bob");
        platform.addUser("carol", "Carol");
        platform.follow("bob", "alice");
        platform.follow("carol", "alice");
        platform.follow("alice", "bob");
        // set before DySDK is first used: it reads dysdk.url once
        System.setProperty("dysdk.url", platform.start());
        sdk = new DySDK("key", "secret");
        // Each code from authorize works once, because the platform removes it when it is
        // exchanged.
        token = sdk.getAccessToken(platform.authorize("alice")).getAccessToken();
    }

    @AfterClass
    public static void stop() {
        platform.stop();
    }

    @Test
    public void oauthUrlEncodesTheRedirect() {
        // The redirect's ':', '/', '?', '=' and '&' are percent-encoded, so it stays one
        // redirect_uri value instead of adding parameters a and b.
        assertEquals(System.getProperty("dysdk.url") + "/platform/oauth/connect/?client_key=key&response_type=code"
                + "&scope=user_info&redirect_uri=https%3A%2F%2Fapp.example%2Fcb%3Fa%3D1%26b%3D2",
                sdk.getOAuthUrl("https://app.example/cb?a=1&b=2"));
    }

    @Test
    public void codeIsTradedForATokenThatReadsTheUser() {
        final UserInfo token = sdk.getAccessToken(platform.authorize("bob"));
        assertEquals("bob", token.getOpenId());
        assertEquals("Bob", sdk.getUserInfo(token.getAccessToken(), "bob").getNickname());
    }

    @Test
    public void fansArePagedByTheReturnedCursor() {
        // With count 1, the first page holds bob, who followed alice first. The reply's cursor is
        // 1 and its total is 2, so has_more is true.
        final Fan first = sdk.getFanList(token, "alice", 0, 1);
        assertEquals("Bob", first.getList().get(0).getNickname());
        assertTrue(first.getHasMore());
        assertEquals(2, (int) first.getTotal());
        // Passing cursor 1 back gives carol. The end index becomes 2, equal to the total, so
        // has_more is false.
        final Fan second = sdk.getFanList(token, "alice", first.getCursor(), 1);
        assertEquals("carol", second.getList().get(0).getOpenId());
        assertFalse(second.getHasMore());
    }

    @Test
    public void followings() {
        assertEquals("Bob", sdk.getFollowingList(token, "alice", 0, 10).getList().get(0).getNickname());
    }

    /**
     * The timeout turns a hang into a test failure instead of a stalled build.
     */
    @Test(timeout = 9000)
    public void failuresThrowIOException() {
        final String code = platform.authorize("alice");
        sdk.getAccessToken(code);
        // The first exchange consumed the code, so the second gets error 10002. The assertion
        // expects that error's description as the exception message.
        assertEquals("invalid or used code", assertThrows(IOException.class, () -> sdk.getAccessToken(code)).getMessage());
        // more failures than the two pooled connections a route has
        for (int i = 0; i < 3; i++) {
            // A null cursor cannot be parsed by the platform, so it answers with HTTP status 400.
            assertEquals("response code : 400",
                    assertThrows(IOException.class, () -> sdk.getFanList(token, "alice", null, 10)).getMessage());
        }
    }
}
