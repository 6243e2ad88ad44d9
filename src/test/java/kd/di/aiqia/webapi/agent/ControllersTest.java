/*
 * Drives the agent web API end to end over HTTP. Before each test a local WeCom server with two
 * users and the controller host start on free ports, and system properties point WeChatService and
 * the file service at them. The host also reloads its tables from stubs/example-data.json, and
 * both servers stop after the test. Tables are reset for each test, while the distributed cache
 * and signed privacy agreements live in static objects for the whole JVM.
 */
package kd.di.aiqia.webapi.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.di.aiqia.webapi.agent.utils.JwtUtils;
import standin.OpenApiHost;
import standin.WeComServer;

class ControllersTest {

    private Server weCom;

    private Server host;

    @BeforeEach
    void start() throws Exception {
        // Each user string is code:userid:mobile; port 0 asks for any free port.
        weCom = WeComServer.start(0, "corp-test", "secret-test", "code-a:zhangsan:13800000001", "code-c:wangwu:13900000009");
        // Set before the host starts, so services built during start already see them.
        System.getProperties().putAll(Map.of("wechat.api.url", "http://127.0.0.1:" + weCom.getURI().getPort(),
                "wechat.corpid", "corp-test", "wechat.secret", "secret-test", "fileservice.dir", "stubs/files"));
        host = OpenApiHost.start(0, "stubs/example-data.json");
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
        weCom.stop();
    }

    /* call 为 "方法 路径?参数"，按 JSON 指针取回答中的值 */
    private HttpResponse<byte[]> send(String call, String... headers) throws Exception {
        // Splits on spaces, so paths must hold none; every request, POST included, has no body and
        // carries its parameters in the query.
        String[] methodAndPath = call.split(" ");
        HttpRequest.Builder request = HttpRequest.newBuilder(host.getURI().resolve(methodAndPath[1])).method(methodAndPath[0], HttpRequest.BodyPublishers.noBody());
        return HttpClient.newHttpClient().send((headers.length > 0 ? request.headers(headers) : request).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private String answer(String call, String pointer) throws Exception {
        // A pointer that matches nothing gives an empty string, since asText on Jackson's missing
        // node is empty.
        return new ObjectMapper().readTree(send(call).body()).at(pointer).asText();
    }

    @Test
    void loginTokenChecksLogOutAndLoginAgain() throws Exception {
        // The WeCom server accepts code-a again and again, so several logins here reuse it.
        assertEquals("https://tenant-a.example.com", answer("GET /aiap/login?code=code-a", "/data/url"));
        String uuid = answer("GET /aiap/login?code=code-a", "/data/uuid");
        assertEquals("true", answer("POST /aiap/verifyToke?uuid=" + uuid, "/data"));
        assertEquals("13800000001", answer("POST /aiap/getPhoneNumber?uuid=" + uuid, "/data"));
        assertEquals("true", answer("POST /aiap/logOut?uuid=" + uuid, "/data"));
        // After logOut the old uuid is ILLEGAL (1003), not TOKEN_EXPIRED, yet a new login verifies
        // at once.
        assertEquals("1003", answer("POST /aiap/verifyToke?uuid=" + uuid, "/errorCode"));
        assertEquals("true", answer("POST /aiap/verifyToke?uuid=" + answer("GET /aiap/login?code=code-a", "/data/uuid"), "/data"));
    }

    @Test
    void unRegisteredPhoneCannotLogIn() throws Exception {
        String uuid = answer("GET /aiap/login?code=code-a", "/data/uuid");
        assertEquals("true", answer("POST /aiap/unRegister?uuid=" + uuid, "/data"));
        assertEquals("1003", answer("POST /aiap/verifyToke?uuid=" + uuid, "/errorCode"));
        // After unRegister even a fresh login with the same code gets PHONE_NOT_MATCH.
        assertEquals("1002", answer("GET /aiap/login?code=code-a", "/errorCode"));
    }

    @Test
    void jsSdkSignature() throws Exception {
        String signature = answer("GET /aiap/weChatJSSDKSignature?url=https://app.example.com/", "/data");
        // data must be a JSON string holding serialized JSON, because asText on an object node is
        // empty; the regex wants 40 lowercase hex digits, one SHA-1.
        assertTrue(signature.matches(".*\"signature\":\"[0-9a-f]{40}\".*") && signature.contains("\"appId\":\"corp-test\""), signature);
    }

    @Test
    void loginCheckedMistakes() throws Exception {
        // Each entry is a call, one space, then the expected four-digit code, and the loop cuts
        // the two apart. "GET /aiap/login?code= 1001" thus sends an empty code and expects
        // WECHAT_CODE_EMPTY. An unknown uuid is ILLEGAL for verifyToke but only FAILD for
        // getPhoneNumber.
        String[] calls = {"GET /aiap/login?code= 1001", "GET /aiap/login?code=unknown 1000", "GET /aiap/login?code=code-c 1002",
                "POST /aiap/verifyToke?uuid=unknown 1003", "POST /aiap/getPhoneNumber?uuid=unknown 1000",
                "POST /aiap/logOut?uuid=unknown 1006", "POST /aiap/unRegister?uuid=unknown 1007",
                "POST /aiap/verifyToke?uuid=expired-example 1004", "POST /aiap/getPhoneNumber?uuid=expired-example 1004"};
        for (String call : calls) {
            assertEquals(call.substring(call.length() - 4), answer(call.substring(0, call.length() - 5), "/errorCode"), call);
        }
        // Edits the host's static table in place: once rows lacking a url are gone, code-a's login
        // is expected to answer FAILD.
        BusinessDataServiceHelper.TABLES.get("aiqa_tenant_url").values().removeIf(row -> row.getString("url") == null);
        assertEquals("1000", answer("GET /aiap/login?code=code-a", "/errorCode"));
    }

    @Test
    void downloadPreQuoteAttachments() throws Exception {
        // Each file must come back byte for byte, with the last path segment as its attachment
        // name.
        for (String type : new String[]{"excel", "image"}) {
            String name = type.equals("excel") ? "quote.xlsx" : "quote.png";
            HttpResponse<byte[]> response = send("POST /download/preQuoteAttachment?conversationId=1001&type=" + type);
            assertEquals("attachment; filename=\"" + name + "\"", response.headers().firstValue("Content-Disposition").orElseThrow());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/prequote/1001", name)), response.body());
        }
        // All four queries must fail with status 400 and the error prefix in the body.
        for (String query : new String[]{"9&type=excel", "1001&type=pdf", "1002&type=image", "1002&type=excel"}) {
            HttpResponse<byte[]> response = send("POST /download/preQuoteAttachment?conversationId=" + query);
            assertEquals(400, response.statusCode());
            assertTrue(new String(response.body(), "UTF-8").contains("处理时发生错误："), query);
        }
    }

    @Test
    void privacyAgreementAndCustomApi() throws Exception {
        // Starts false only while no test in this JVM has signed.
        assertEquals("false", answer("GET /aiap/isUserAgree", "/data"));
        assertEquals("true", answer("GET /aiap/signPrivacyAgreement", "/data"));
        assertEquals("true", answer("GET /aiap/isUserAgree", "/data"));
        for (String phone : new String[]{"13800000001", "13999999999"}) {
            // Both phones, one of them code-a's, get status 200 from the POST route named after
            // ProtocolController.
            String token = JwtUtils.generateToken(phone, "");
            assertEquals(200, send("POST /aiap/ProtocolController", "token", token).statusCode());
        }
    }
}
