package kd.bos.servicehelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 平台隐私协议服务的替身（stand-in）。
 */
public class GaiPrivacyService {

    /**
     * Shared by all callers; platform agreements are per-user.
     */
    private final Set<String> agreedPolicies = ConcurrentHashMap.newKeySet();

    public boolean signPrivacyAgreement(String policy, Boolean agree) {
        if (agree) {
            agreedPolicies.add(policy);
        }
        return true;
    }

    public boolean isUserAgree() {
        return agreedPolicies.contains("USER_PRIVACY_POLICY");
    }
}
