/*
 * Wraps the Douyin open platform's OAuth and follower/following HTTP endpoints behind one client
 * object. The public methods build a GET URL from the base URL, the client key and secret or an
 * access token, and the query parameters, then hand it to the generic get helper. That helper runs
 * the request on the shared HttpClient, requires HTTP 200 and a "message" of "success", and binds
 * the "data" object to the requested class. getOAuthUrl sends no request; the code that comes back
 * to the redirect is exchanged through getAccessToken, and the caller then passes the token and
 * open id to the other calls. Errors arrive as IOException, rethrown unchecked through
 * @SneakyThrows.
 */
package com.github.melredex.bytedance;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

@Slf4j
public class DySDK {

    /**
     * Read once when the class loads, so setting dysdk.url later has no effect on the base URL.
     */
    private final static String URL = System.getProperty("dysdk.url", "https://open.douyin.com");

    /**
     * One client per instance, reused by every request this instance makes.
     */
    private final HttpClient httpClient;

    private final String key;

    private final String secret;

    public DySDK(String key, String secret) {
        this.key = key;
        this.secret = secret;
        //创建HttpClient对象
        this.httpClient = HttpClientBuilder.create().build();
    }

    @SneakyThrows
    public String getOAuthUrl(final String redirect) {
        return URL + "/platform/oauth/connect/?client_key=" + key +
                "&response_type=code&scope=user_info&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8.name());
    }

    @SneakyThrows
    public UserInfo getAccessToken(final String code) {
        // The secret travels in the query string, which is why the helper logs only the part
        // before "?".
        final String url = URL + "/oauth/access_token?client_key=" + key + "&client_secret=" + secret + "&code=" + code + "&grant_type=authorization_code";
        return get(url, UserInfo.class);
    }

    @SneakyThrows
    public UserInfo getUserInfo(final String token, final String openId) {
        final String url = URL + "/oauth/userinfo?scope=user_info&access_token=" + token + "&open_id=" + openId;
        return get(url, UserInfo.class);
    }

    @SneakyThrows
    public Fan getFanList(final String token, final String openId, final Integer cursor, final Integer size) {
        // Cursor and size are joined by string concatenation, so a null Integer is sent as the
        // text "null".
        final String url = URL + "/fans/list?scope=fans.list&access_token=" + token + "&open_id=" + openId + "&cursor=" + cursor + "&count=" + size;
        return get(url, Fan.class);
    }

    @SneakyThrows
    public Following getFollowingList(final String token, final String openId, final Integer cursor, final Integer size) {
        final String url = URL + "/following/list?scope=following.list&access_token=" + token + "&open_id=" + openId + "&cursor=" + cursor + "&count=" + size;
        return get(url, Following.class);
    }

    private JSONObject get(final String url) throws IOException {
        return get(url, JSONObject.class);
    }

    /**
     * Sends the GET request, checks the HTTP status and the "message" field, then returns the
     * "data" object bound to clazz.
     */
    private <T> T get(final String url, Class<T> clazz) throws IOException {
        //创建一个GET请求
        final HttpGet httpGet = new HttpGet(url);
        // 查询参数中含有密钥和令牌, 不写入日志
        log.info("[抖音SDK] 请求地址: " + url.split("\\?", 2)[0]);
        final HttpResponse response = httpClient.execute(httpGet);

        //响应状态码是否为200
        if (response.getStatusLine().getStatusCode() == 200) {
            final String responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8.name());
            log.info("[抖音SDK] 响应: " + responseString);
            final JSONObject result = JSONObject.parseObject(responseString);
            // Objects.equals makes a missing "message" count as failure, not as success.
            if (!Objects.equals(result.getString("message"), "success")) {
                throw new IOException(result.getJSONObject("data").getString("description"));
            }
            // Re-serialises only the "data" subtree so fastjson can bind it to clazz; the
            // "message" wrapper never reaches the caller.
            return JSONObject.parseObject(result.getJSONObject("data").toJSONString(), clazz);
        }
        // Non-200 replies throw with the status code only; the body is discarded, not logged.
        EntityUtils.consume(response.getEntity());
        throw new IOException("response code : " + response.getStatusLine().getStatusCode());
    }

    private JSONObject post(final String url, final Object body) throws IOException {
        return post(url, body, JSONObject.class);
    }

    /**
     * Same flow as get, but the body is serialised to JSON with fastjson and sent as the POST
     * entity.
     */
    private <T> T post(final String url, final Object body, Class<T> clazz) throws IOException {
        //创建一个POST请求
        final HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        // UTF-8 is set explicitly because StringEntity would otherwise use its default charset for
        // non-ASCII text.
        httpPost.setEntity(new StringEntity(JSONObject.toJSONString(body), StandardCharsets.UTF_8));
        // 查询参数中含有密钥和令牌, 不写入日志
        log.info("[抖音SDK] 请求地址: " + url.split("\\?", 2)[0]);

        final HttpResponse response = httpClient.execute(httpPost);

        //响应状态码是否为200
        if (response.getStatusLine().getStatusCode() == 200) {
            final String responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8.name());
            log.info("[抖音SDK] 响应: " + responseString);
            final JSONObject result = JSONObject.parseObject(responseString);
            if (!Objects.equals(result.getString("message"), "success")) {
                throw new IOException(result.getJSONObject("data").getString("description"));
            }
            return JSONObject.parseObject(result.getJSONObject("data").toJSONString(), clazz);
        }
        EntityUtils.consume(response.getEntity());
        throw new IOException("response code : " + response.getStatusLine().getStatusCode());
    }

}
