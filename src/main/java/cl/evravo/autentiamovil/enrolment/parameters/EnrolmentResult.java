/*
 * Response of an enrolment call, carrying the common response fields inherited from GenericResp
 * plus an auditoria string.
 */
package cl.evravo.autentiamovil.enrolment.parameters;

import cl.evravo.autentiamovil.http.parameters.GenericResp;

public class EnrolmentResult extends GenericResp {

    String auditoria;

    public String getAuditoria() {
        return auditoria;
    }

    public void setAuditoria(String auditoria) {
        this.auditoria = auditoria;
    }
}
