/*
 * Signs and parses JWTs with a secret kept in the token field of the aiqa_tenant_url record whose
 * billno equals BILLNO. Both public methods fetch the secret through getSecret first and turn
 * either a lookup exception or an empty secret into a KDException with error code 907, so no token
 * is made or read without a secret. Tokens carry phone and url claims, and ProtocolController
 * reads the phone claim back through getJwtClaimsByKey.
 */
package kd.di.aiqia.webapi.agent.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.JWTUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.di.aiqia.common.utils.StringUtil;

public class JwtUtils {
    private static final Log logger = LogFactory.getLog(JwtUtils.class);
    /**
     * 秘钥配置基础单据
     */
    private static final String BILLNO = "TENANT-2025-04-24-00000009";

    /**
     * 生成jwtToken
     *
     * @param phoneNumber 用户手机号
     * @param tenantUrl 租户URL
     * @return 生成token
     */
    public static String generateToken(String phoneNumber, String tenantUrl) {
        // 计算30天后的日期
        Date expireDate = DateUtils.offsetDay(new Date(), 30);
        // 设置 JWT 参数
        Map<String, String> paramMap = new HashMap<>(16);
        // These claim keys must match what readers look up; ProtocolController reads phone.
        paramMap.put("phone", phoneNumber);
        paramMap.put("url", tenantUrl);
        String secret = null;
        try {
            secret = getSecret();
        } catch (Exception e) {
            // Only the exception message is logged, then it is replaced by a KDException carrying
            // the localized missing-secret text.
            logger.error("获取秘钥失败,无法生成token,error:{}", e.getMessage());
            throw new KDException(new ErrorCode("907", ResManager.loadKDString("秘钥缺失无法登陆", "JwtUtils_01", "di-aiqa-webapi", new Object[0])), new Object[0]);
        }
        // Also catches a missing secret record, since getSecret returns an empty string then.
        if (StringUtil.isEmpty(secret)) {
            logger.error("秘钥缺失,无法生成token");
            throw new KDException(new ErrorCode("907", ResManager.loadKDString("秘钥缺失无法登陆", "JwtUtils_01", "di-aiqa-webapi", new Object[0])), new Object[0]);
        }
        // Expiry goes in as epoch milliseconds, thirty days after the current time.
        return JWTUtils.generateJWTByMapParameters(paramMap, secret, expireDate.getTime());
    }

    /**
     * 功能描述: JWT Token 解析
     *
     * @param token 待解析的token
     * @return: jwtToken原始map
     */
    public static Map<String, String> getJwtClaimsByKey(String token) {
        String secret = null;
        try {
             secret = getSecret();
        } catch (Exception e) {
            logger.error("获取秘钥失败,无法生成token,error:{}", e.getMessage());
            throw new KDException(new ErrorCode("907", ResManager.loadKDString("秘钥缺失无法登陆", "JwtUtils_01", "di-aiqa-webapi", new Object[0])), new Object[0]);
        }
        // Same guard as in generateToken, so parsing never runs with an empty key.
        if (StringUtil.isEmpty(secret)) {
            logger.error("秘钥缺失,无法生成token");
            throw new KDException(new ErrorCode("907", ResManager.loadKDString("秘钥缺失无法登陆", "JwtUtils_01", "di-aiqa-webapi", new Object[0])), new Object[0]);
        }
        // 通过KEY 解析 JWT
        return JWTUtils.getJWTClaimsByKey(secret, token);
    }

    /**
     * 获取秘钥
     * @return 秘钥
     * @throws Exception 入参异常
     */
    private static String getSecret() throws Exception {
        QFilter qFilter = new QFilter("billno", "=", BILLNO);
        DynamicObject tenantUrl = BusinessDataServiceHelper
                .loadSingleFromCache("aiqa_tenant_url", new QFilter[] {qFilter});
        // No record yields an empty string rather than null, which both callers reject as a
        // missing secret.
        if (tenantUrl == null) return "";
        return tenantUrl.getString("token");
    }


}
