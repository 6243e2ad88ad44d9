package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

/**
 * 企业微信服务端 API 的替身（stand-in），见 README。启动参数：端口 企业ID Secret code:userid:手机号 ...
 */
public class WeComServer extends HttpServlet {

    private final String corpId;

    private final String secret;

    private final Map<String, String[]> users = new HashMap<>();

    private final Map<String, String[]> userTickets = new ConcurrentHashMap<>();

    /**
     * Tokens and tickets here never expire and a code may be reused, unlike WeCom, where an
     * access_token lapses after expires_in seconds and a login code works once.
     */
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    private WeComServer(String corpId, String secret, String... users) {
        this.corpId = corpId;
        this.secret = secret;
        for (String user : users) {
            String[] codeUserIdMobile = user.split(":");
            this.users.put(codeUserIdMobile[0], codeUserIdMobile);
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, args.length)).join();
    }

    public static Server start(int port, String corpId, String secret, String... users) throws Exception {
        return OpenApiHost.serve(port, new WeComServer(corpId, secret, users));
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json");
        OpenApiHost.MAPPER.writeValue(response.getOutputStream(), answer(request));
    }

    private Map<String, Object> answer(HttpServletRequest request) throws IOException {
        String api = request.getPathInfo();
        if (api.equals("/cgi-bin/gettoken")) {
            if (!corpId.equals(request.getParameter("corpid")) || !secret.equals(request.getParameter("corpsecret"))) {
                return Map.of("errcode", 40001, "errmsg", "invalid credential");
            }
            String accessToken = UUID.randomUUID().toString();
            accessTokens.add(accessToken);
            return Map.of("errcode", 0, "access_token", accessToken, "expires_in", 7200);
        }
        if (!accessTokens.contains(String.valueOf(request.getParameter("access_token")))) {
            return Map.of("errcode", 40014, "errmsg", "invalid access_token");
        }
        if (api.equals("/cgi-bin/auth/getuserinfo")) {
            String[] user = users.get(request.getParameter("code"));
            if (user == null) {
                return Map.of("errcode", 40029, "errmsg", "invalid code");
            }
            String userTicket = UUID.randomUUID().toString();
            userTickets.put(userTicket, user);
            return Map.of("errcode", 0, "userid", user[1], "user_ticket", userTicket);
        }
        if (api.equals("/cgi-bin/auth/getuserdetail")) {
            String[] user = userTickets.get(OpenApiHost.MAPPER.readTree(request.getInputStream()).path("user_ticket").asText());
            return user == null ? Map.of("errcode", 40029, "errmsg", "invalid user_ticket") : Map.of("errcode", 0, "userid", user[1], "mobile", user[2]);
        }
        return api.equals("/cgi-bin/get_jsapi_ticket") ? Map.of("errcode", 0, "ticket", UUID.randomUUID().toString(), "expires_in", 7200)
                : Map.of("errcode", 404, "errmsg", "unknown api " + api);
    }
}
