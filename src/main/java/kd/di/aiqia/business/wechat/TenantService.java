/*
 * Maps a phone number to its tenant url, matching only rows whose phone_deleted flag is 0, and
 * answers an empty string rather than null when none matches.
 */
package kd.di.aiqia.business.wechat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 租户服务
 */
public class TenantService {

    /**
     * 根据手机号查询未注销租户的url，没有时返回空串
     */
    public String getUrl(String phoneNumber) {
        QFilter qFilter = new QFilter("phonenumber", "=", phoneNumber);
        qFilter.and("phone_deleted", "=", 0);
        DynamicObject tenantInfo = BusinessDataServiceHelper.loadSingleFromCache("aiqa_tenant_url", new QFilter[]{qFilter});
        return tenantInfo == null ? "" : tenantInfo.getString("url");
    }
}
