/*
 * Plain settings holder for a signature's text fields (reason, location, contact), time-stamp
 * server and proxy details, certification level, hash algorithm and revocation-data flags. Strings
 * start empty, the level starts at NOT_CERTIFIED, and the hash starts at SHA-256.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;

/**
 * Settings that every signature uses.
 */
public class SettingsBase {
    String reason = "";
    String location = "";
    String contact = "";
    String tsaServerUrl = "";
    String tsaServerAccount = "";
    String tsaServerPassword = "";
    String tsaServerPolicyOid = "";
    String proxyServerHost = "";
    int proxyServerPort;
    CertificationLevelEnum certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
    HashAlgorithmEnum hashAlgorithm = HashAlgorithmEnum.SHA256;
    boolean includeCrls;
    boolean includeOcspResponse;
}
