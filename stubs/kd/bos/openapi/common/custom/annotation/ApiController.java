package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 平台 OpenAPI 注解的替身（stand-in）。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiController {
    String value();

    String desc();
}
