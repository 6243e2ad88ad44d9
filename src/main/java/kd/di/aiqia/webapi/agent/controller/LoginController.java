/*
 * Handles enterprise WeChat login and the session calls that follow it. login exchanges a WeChat
 * code for a phone number, finds that phone's tenant url, signs a JWT holding both, and stores the
 * token with a fresh random uuid on the matching aiqa_tenant_url row. The client receives only the
 * url and uuid, so every later call passes the uuid, and getTokenByUuid resolves it to a token
 * only while the row's token_deleted and phone_deleted flags are both 0. logOut sets token_deleted
 * and unRegister sets both flags, after which uuid lookups return empty and callers answer
 * ILLEGAL.
 */
package kd.di.aiqia.webapi.agent.controller;

import com.auth0.jwt.exceptions.TokenExpiredException;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.di.aiqia.business.wechat.TenantService;
import kd.di.aiqia.business.wechat.WeChatService;
import kd.di.aiqia.common.enums.wechat.LoginStatusEnum;
import kd.di.aiqia.common.utils.JsonUtils;
import kd.di.aiqia.common.utils.StringUtil;
import kd.di.aiqia.webapi.agent.entities.LoginEntity;
import kd.di.aiqia.webapi.agent.utils.JwtUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * @Description 登录外部接口
 */
@ApiController(value = "登录鉴权", desc = "登录接口")
@ApiMapping("/aiap")
public class LoginController implements Serializable {

    private static final Log logger = LogFactory.getLog(LoginController.class);

    private static final long serialVersionUID = 7448690230568450611L;

    /**
     * Every issued token is appended to a list in the distributed cache under this one key; the
     * code here only writes to it.
     */
    private static final String CACHE_TOKEN_KEY = "AIAP_WECHAT_LOGIN_TOKEN";

    /*
     * 企业微信-登录接口
     * */
    @ApiGetMapping(value = "login", desc = "登录接口")
    public CustomApiResult<LoginEntity> login(@ApiParam("登录code") String code) {
        try {
            // An empty code is rejected before any call to WeChat is made.
            if(StringUtil.isEmpty(code)){
                return CustomApiResult.fail(LoginStatusEnum.WECHAT_CODE_EMPTY.getCode(),LoginStatusEnum.WECHAT_CODE_EMPTY.getDescription());
            }
            WeChatService weChatService = new WeChatService();
            // 根据code换取手机号
            String phoneNumber = weChatService.getPhoneNumber(code);

            TenantService tenantService = new TenantService();
            // 根据获取的手机号查询该手机号对应的url
            String url = tenantService.getUrl(phoneNumber);
            // A phone number with no tenant url gets PHONE_NOT_MATCH, and no token is signed or
            // stored.
            if (StringUtil.isEmpty(url)) {
                return CustomApiResult.fail(LoginStatusEnum.PHONE_NOT_MATCH.getCode(), LoginStatusEnum.PHONE_NOT_MATCH.getDescription());
            }
            // The token carries the phone number, which getPhoneByToken later reads back from the
            // "phone" claim.
            String token = JwtUtils.generateToken(phoneNumber, url);
            // The caller receives the uuid rather than the token, and later endpoints take that
            // uuid.
            LoginEntity loginEntity = setTokenExpire(url,token,phoneNumber);

            return CustomApiResult.success(loginEntity);
        } catch (Exception exception) {
            // Failures from WeChat, the tenant lookup, token signing or saving all map to the
            // generic FAILD result.
            logger.error("LoginController.login failed,error :{}", exception.getMessage(), exception);
            return CustomApiResult.fail(LoginStatusEnum.FAILD.getCode(), LoginStatusEnum.FAILD.getDescription());
        }
    }


    /*
    * 企业微信-相机鉴权接口
    * */
    @ApiGetMapping(value = "weChatJSSDKSignature", desc = "相机鉴权")
    public CustomApiResult<String> weChatJSSDKSignature(@ApiParam("当前页面url") String url){

        try {
            logger.info("kd.di.wxmplb.webapi.agent.controller.agent.LoginController.weChatJSSDKSignature url :{}",url);

            WeChatService weChatService = new WeChatService();
            // The signature map is serialized to a JSON string and returned as the response data.
            Map<String,String> res = weChatService.weChatJSSDKSignature(url);
            return CustomApiResult.success(JsonUtils.serializeObject(res));

        } catch (Exception exception) {
            logger.error("kd.di.wxmplb.webapi.agent.controller.agent.LoginController.weChatJSSDKSignature error :{}", exception.getMessage(), exception);
            return CustomApiResult.fail(LoginStatusEnum.WECHAT_SIGNATURE_FAILED.getCode(),LoginStatusEnum.WECHAT_SIGNATURE_FAILED.getDescription());
        }
    }

    /*
     * 企业微信-根据uuid进行校验token接口
     * */
    @ApiPostMapping(value = "verifyToke", desc = "根据uuid进行校验")
    public CustomApiResult<Boolean> verifyToke(@ApiParam("uuid") String uuid) {
        try {
            // An empty result means no row has this uuid with both deleted flags at 0.
            String token = getTokenByUuid(uuid);
            if (StringUtil.isEmpty(token)) {
                return CustomApiResult.fail(LoginStatusEnum.ILLEGAL.getCode(), LoginStatusEnum.ILLEGAL.getDescription());
            }
            // 从token中获取phone
            String phoneNumber = getPhoneByToken(token);
            if (StringUtil.isEmpty(phoneNumber)) {
                return CustomApiResult.fail(LoginStatusEnum.ILLEGAL.getCode(), LoginStatusEnum.ILLEGAL.getDescription());
            }
            // 判断phone是否存在
            if (!isExist(phoneNumber)) {
                return CustomApiResult.fail(LoginStatusEnum.PHONE_NOT_MATCH.getCode(), LoginStatusEnum.PHONE_NOT_MATCH.getDescription());
            }

            return CustomApiResult.success(Boolean.TRUE);
        } catch (TokenExpiredException expiredException){
            logger.error("LoginController.verifyToke token过期,error :{}", expiredException.getMessage());
            return CustomApiResult.fail(LoginStatusEnum.TOKEN_EXPIRED.getCode(), LoginStatusEnum.TOKEN_EXPIRED.getDescription());
        }catch (Exception exception) {
            logger.error("LoginController.verifyToke failed,error :{}", exception.getMessage(), exception);
            return CustomApiResult.fail(LoginStatusEnum.FAILD.getCode(), LoginStatusEnum.FAILD.getDescription());
        }
    }

    /*
     * 企业微信-根据uuid获取手机号接口
     * */
    @ApiPostMapping(value = "getPhoneNumber", desc = "获取手机号")
    public CustomApiResult<String> getPhoneNumber(@ApiParam("uuid") String uuid) {
        try {
            // Unlike verifyToke, an empty token is not checked here. It goes straight to
            // getPhoneByToken, and the empty-claims check or the catch blocks decide the failure.
            String token = getTokenByUuid(uuid);
            String phoneNumber = getPhoneByToken(token);
            if (StringUtil.isEmpty(phoneNumber)) {
                return CustomApiResult.fail(LoginStatusEnum.ILLEGAL.getCode(), LoginStatusEnum.ILLEGAL.getDescription());
            }

            return CustomApiResult.success(phoneNumber);
        } catch (TokenExpiredException expiredException){
            logger.error("LoginController.verifyToke token过期,error :{}", expiredException.getMessage());
            return CustomApiResult.fail(LoginStatusEnum.TOKEN_EXPIRED.getCode(), LoginStatusEnum.TOKEN_EXPIRED.getDescription());
        }catch (Exception exception) {
            logger.error("LoginController.verifyToke failed,error :{}", exception.getMessage(), exception);
            return CustomApiResult.fail(LoginStatusEnum.FAILD.getCode(), LoginStatusEnum.FAILD.getDescription());
        }
    }

    /**
     * @description 注销接口
     * 将该uuid对应租户的手机号与token标记为已删除。
     */
    @ApiPostMapping(value = "unRegister", desc = "注销接口")
    public CustomApiResult<Boolean> unRegister(@ApiParam("uuid") String uuid) {
        try{
            // The uuid is the one assigned at the most recent login.
            QFilter qFilter = new QFilter("uuid","=",uuid);
            DynamicObject tenantInfo = BusinessDataServiceHelper.loadSingleFromCache("aiqa_tenant_url",new QFilter[]{qFilter});
            // Setting both flags stops getTokenByUuid and isExist from matching this row.
            // setTokenExpire resets only token_deleted, so phone_deleted stays 1 after a later
            // login.
            tenantInfo.set("phone_deleted",1);
            tenantInfo.set("token_deleted",1);
            SaveServiceHelper.save(new DynamicObject[]{tenantInfo});
            return CustomApiResult.success(true);
        } catch (Exception exception) {
            logger.error("LoginController.unRegister failed,error :{}", exception.getMessage(), exception);
            return CustomApiResult.fail(LoginStatusEnum.UNREGISTER_FAILD.getCode(), LoginStatusEnum.UNREGISTER_FAILD.getDescription());
        }
    }

    /**
     * @description 退出接口
     * 将该uuid对应租户的token标记为已删除，手机号保留，可重新登录。
     */
    @ApiPostMapping(value = "logOut", desc = "退出接口")
    public CustomApiResult<Boolean> logOut(@ApiParam("uuid") String uuid) {
        try{
            QFilter qFilter = new QFilter("uuid","=",uuid);
            DynamicObject tenantInfo = BusinessDataServiceHelper.loadSingleFromCache("aiqa_tenant_url",new QFilter[]{qFilter});
            // Only the token flag is set. The next login sets it back to 0, so the same phone can
            // sign in again.
            tenantInfo.set("token_deleted",1);
            SaveServiceHelper.save(new DynamicObject[]{tenantInfo});
            return CustomApiResult.success(true);
        } catch (Exception exception) {
            logger.error("LoginController.logOut failed,error :{}", exception.getMessage(), exception);
            return CustomApiResult.fail(LoginStatusEnum.LOG_OUT_FAILD.getCode(), LoginStatusEnum.LOG_OUT_FAILD.getDescription());
        }
    }

    /*
     * 根据token获取手机号码
     * */
    private String getPhoneByToken(String token){
        // If the claims map is empty, the method returns an empty string, and callers turn that
        // into ILLEGAL.
        Map<String,String> claimsMap = JwtUtils.getJwtClaimsByKey(token);
        if (MapUtils.isEmpty(claimsMap)) {
            return "";
        }
        return claimsMap.get("phone");
    }

    /*
     * 判断手机号是否在系统中存在
     * */
    private boolean isExist(String phoneNumber){
        // All three conditions are combined with AND: the phone must match and both deleted flags
        // must be 0.
        QFilter qFilter = new QFilter("phonenumber","=",phoneNumber);
        qFilter.and("token_deleted","=",0);
        qFilter.and("phone_deleted","=",0);
        return QueryServiceHelper.exists("aiqa_tenant_url", new QFilter[]{qFilter});
    }

    /*
     * 将token存入缓存以及系统数据中
     * */
    private LoginEntity setTokenExpire(String url,String token,String phoneNumber){

        QFilter qFilter = new QFilter("phonenumber","=",phoneNumber);
        // The row is loaded by phone number only, so login reuses it even when it was logged out
        // or unregistered.
        DynamicObject tenantInfo = BusinessDataServiceHelper.loadSingleFromCache("aiqa_tenant_url",new QFilter[]{qFilter});
        tenantInfo.set("token",token);
        tenantInfo.set("token_deleted",0);
        // Each login writes a new uuid over the old one, so a uuid from an earlier login no longer
        // resolves.
        String uuid = UUID.randomUUID().toString();
        tenantInfo.set("uuid",uuid);
        SaveServiceHelper.save(new DynamicObject[]{tenantInfo});

        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The token is added to the shared cache list with a 30-day expiry, after the row has been
        // saved.
        cache.addList(CACHE_TOKEN_KEY,new String[]{token},30,TimeUnit.DAYS);

        LoginEntity loginEntity = new LoginEntity();
        loginEntity.setUrl(url);
        loginEntity.setUuid(uuid);
        return loginEntity;
    }

    /**
     * The uuid must match and both deleted flags must be 0; when no row matches, an empty string
     * is returned instead of null.
     */
    public String getTokenByUuid(String uuid){
        QFilter qFilter = new QFilter("uuid","=",uuid);
        qFilter.and("token_deleted","=",0);
        qFilter.and("phone_deleted","=",0);
        DynamicObject tenantInfo = BusinessDataServiceHelper.loadSingleFromCache("aiqa_tenant_url",new QFilter[]{qFilter});
        if(tenantInfo==null){
            return "";
        }
        // Returns the token string stored on the row by the latest login.
        return tenantInfo.getString("token");
    }
}
