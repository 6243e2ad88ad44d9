/*
 * Names the entity and field keys of the tenant URL records: phone number, tenant URL, token and
 * bill bookkeeping fields. The controller and JWT helper query these records with the same strings
 * written as literals, so renaming a constant here leaves their queries unchanged.
 */
package kd.di.aiqia.webapi.agent.entities;

public class AIQA_TENANT_URL_CONST {
    public static final String AIQA_TENANT_URL_ENTITY = "aiqa_tenant_url";
    public static final String BILLNO ="billno";
    public static final String BILLSTATUS ="billstatus";
    public static final String CREATOR ="creator";
    public static final String CREATOR_ID ="creator_id";
    public static final String MODIFIER ="modifier";
    public static final String MODIFIER_ID ="modifier_id";
    public static final String AUDITOR ="auditor";
    public static final String AUDITOR_ID ="auditor_id";
    public static final String AUDITDATE ="auditdate";
    public static final String MODIFYTIME ="modifytime";
    public static final String CREATETIME = "createtime";
    public static final String PHONENUMBER = "phonenumber";
    public static final String URL = "url";
    /**
     * JwtUtils reads its signing secret from this field of one specific bill.
     */
    public static final String TOKEN = "token";
    public static final String UUID ="uuid";
    public static final String TOKEN_DELETED = "token_deleted";
    public static final String PHONE_DELETED="phone_deleted";

}
