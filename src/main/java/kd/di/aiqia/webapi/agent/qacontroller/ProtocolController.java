/*
 * Exposes privacy-agreement endpoints under /aiap that delegate to the GaiPrivacyService business
 * service of app ai, domain gai. isUserAgree passes no arguments and returns the service's answer,
 * and signPrivacyAgreement signs USER_PRIVACY_POLICY with true and returns whether it succeeded.
 * doAction takes a separate path: the token header goes to JwtUtils for claims, the phone claim
 * selects a tenant URL record, and the url is read from it.
 */
package kd.di.aiqia.webapi.agent.qacontroller;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.spi.ICustomApiServlet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.di.aiqia.webapi.agent.utils.JwtUtils;

import org.apache.commons.collections4.MapUtils;

@ApiController(value = "协议签署", desc = "苍穹GPT隐私协议签署")
@ApiMapping("/aiap")
public class ProtocolController implements ICustomApiServlet {
    private static final long serialVersionUID = 2736515000177947674L;

    private final static Log logger = LogFactory.getLog(ProtocolController.class);

    @ApiGetMapping(value = "isUserAgree",desc = "判断用户是否签署协议")
    public CustomApiResult<Boolean> isUserAgree(HttpServletRequest request) {
        String token = request.getHeader("token");
        // The reply is cast to Boolean, so a null reply becomes a null success payload and a
        // non-Boolean reply throws ClassCastException.
        Boolean agreed = (Boolean) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPrivacyService", "isUserAgree",
                new Object[]{});
        return CustomApiResult.success(agreed);
    }

    @ApiGetMapping(value = "signPrivacyAgreement",desc = "签署苍穹GPT协议")
    public CustomApiResult<Boolean> signPrivacyAgreement() {
        logger.info("【GPT-微服务服务】隐私协议服务：签署协议接口 - 开始");
// 为签署协议进行赋值
        boolean result = (boolean) DispatchServiceHelper.invokeBizService("ai",// 应用唯一标识
                "gai",// 领域模型唯一标识
                "GaiPrivacyService",// 服务唯一标识
                "signPrivacyAgreement", // 服务方法名
                new Object[] {
                        "USER_PRIVACY_POLICY",
                        true});
        // The cast above unboxes into a primitive boolean, so a null reply from the service has
        // already thrown NullPointerException before this log.
        logger.info("签署结果"+(result?"成功":"失败"));
        logger.info("【GPT-微服务服务】隐私协议服务：签署协议接口 - 结束");
        return CustomApiResult.success(result);
    }

    @Override
    public String getInputParameter() {
        return null;
    }

    @Override
    public String getOutputParameter() {
        return null;
    }

    @Override
    public void doAction(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        logger.info("ProtocolController.doAction开始签署苍穹大模型隐私协议");
        String token =  httpServletRequest.getHeader("token");
        // A missing token header passes null on to JwtUtils, which throws KDException when the
        // secret cannot be loaded.
        String phone = getPhoneByToken(token);
        QFilter qFilter = new QFilter("phonenumber", "=", phone);
        DynamicObject tenantInfo = BusinessDataServiceHelper.loadSingleFromCache("aiqa_tenant_url", new QFilter[] {qFilter});
        // No matching tenant record ends the request without writing anything to the response.
        if (tenantInfo == null) return;
        String url = tenantInfo.getString("url");
    }

    private String getPhoneByToken(String token) {
        Map<String, String> jwtClaimsByKey = JwtUtils.getJwtClaimsByKey(token);
        // Empty or null claims give an empty phone, which still becomes a filter on phonenumber; a
        // claims map without a phone key gives null instead.
        if (MapUtils.isEmpty(jwtClaimsByKey)) return "";
        return jwtClaimsByKey.get("phone");
    }
}
