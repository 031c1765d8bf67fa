// Host stand-in: the certificate (licence) check of a person for a business. It always refuses: nothing
// passes it.
package kd.hr.hpfs.business.service.cert;

import kd.bos.dataentity.resource.ResManager;

public final class HRCertValidateServiceHelper {

    private HRCertValidateServiceHelper() {
    }

    /** The refusal message; a valid certificate would give an empty one. */
    public static String getValidataMsg(long personId, String businessName) {
        return ResManager.loadKDString("%s未获得许可，不能办理。", "HRCertValidateServiceHelper_0", "hr-hpfs-business",
                businessName);
    }
}
