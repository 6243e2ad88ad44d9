package kd.bos.login.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

/**
 * 平台 JWT 工具的替身（stand-in），交给 java-jwt。
 */
public class JWTUtils {

    public static String generateJWTByMapParameters(Map<String, String> parameters, String secret, long expireTime) {
        JWTCreator.Builder builder = JWT.create().withExpiresAt(new Date(expireTime));
        parameters.forEach(builder::withClaim);
        return builder.sign(Algorithm.HMAC256(secret));
    }

    public static Map<String, String> getJWTClaimsByKey(String secret, String token) {
        Map<String, String> claims = new HashMap<>(16);
        JWT.require(Algorithm.HMAC256(secret)).build().verify(token).getClaims()
                .forEach((name, claim) -> claims.put(name, claim.asString()));
        return claims;
    }
}
