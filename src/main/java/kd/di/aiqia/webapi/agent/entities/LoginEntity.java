/*
 * Login answer of tenant url and uuid; having no getters, it is serialized through its fields.
 */
package kd.di.aiqia.webapi.agent.entities;

/**
 * 登录结果：租户url与本次登录的uuid
 */
public class LoginEntity {

    private String url;

    private String uuid;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
