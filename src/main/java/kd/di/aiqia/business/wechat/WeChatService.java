/*
 * Talks to the WeCom server API, whose base url a system property can redirect: it turns a login
 * code into the member's mobile number and builds a JS-SDK page signature. Each public method
 * first fetches a new access token from the corp id and secret, and none is cached between calls.
 * Every request goes through call, which posts when given a body and turns a nonzero errcode into
 * a KDException.
 */
package kd.di.aiqia.business.wechat;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 企业微信服务端接口，配置取自系统属性 wechat.api.url（默认官方地址）、wechat.corpid、wechat.secret
 */
public class WeChatService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Read once per instance, when it is created; the secret, by contrast, is read at each token
     * request.
     */
    private final String apiUrl = System.getProperty("wechat.api.url", "https://qyapi.weixin.qq.com");

    private final String corpId = System.getProperty("wechat.corpid");

    /*
     * 根据登录code获取成员手机号
     * */
    public String getPhoneNumber(String code) throws Exception {
        String accessToken = getAccessToken();
        // The code is exchanged for a user_ticket, which is then posted to getuserdetail to get
        // the mobile; a missing field reads as an empty string through path().asText().
        String userTicket = call("/cgi-bin/auth/getuserinfo?access_token=" + accessToken + "&code=" + URLEncoder.encode(code, StandardCharsets.UTF_8), null).path("user_ticket").asText();
        return call("/cgi-bin/auth/getuserdetail?access_token=" + accessToken, MAPPER.writeValueAsString(Map.of("user_ticket", userTicket))).path("mobile").asText();
    }

    /*
     * 当前页面的JS-SDK签名
     * */
    public Map<String, String> weChatJSSDKSignature(String url) throws Exception {
        String ticket = call("/cgi-bin/get_jsapi_ticket?access_token=" + getAccessToken(), null).path("ticket").asText();
        Map<String, String> result = new HashMap<>(8);
        result.put("appId", corpId);
        // Seconds, not milliseconds.
        result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        result.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        // Keys are in ASCII order with a lowercase noncestr, and url goes in unencoded. The
        // lowercase SHA-1 hex of this text, 40 characters, is the signature.
        String text = "jsapi_ticket=" + ticket + "&noncestr=" + result.get("nonceStr") + "&timestamp=" + result.get("timestamp") + "&url=" + url;
        result.put("signature", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        return result;
    }

    private String getAccessToken() throws Exception {
        return call("/cgi-bin/gettoken?corpid=" + corpId + "&corpsecret=" + System.getProperty("wechat.secret"), null).path("access_token").asText();
    }

    /*
     * 调用企业微信接口，有body时POST；errcode非0时抛出异常，消息为errmsg
     * */
    private JsonNode call(String pathAndQuery, String body) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(apiUrl + pathAndQuery));
        if (body != null) {
            request.POST(HttpRequest.BodyPublishers.ofString(body));
        }
        JsonNode result = MAPPER.readTree(CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
        // Only errcode in the body decides failure; an absent errcode reads as 0, so such an
        // answer passes.
        if (result.path("errcode").asInt() != 0) {
            throw new KDException(new ErrorCode(result.path("errcode").asText(), result.path("errmsg").asText()));
        }
        return result;
    }
}
