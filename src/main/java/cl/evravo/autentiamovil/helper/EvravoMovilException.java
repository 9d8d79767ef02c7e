package cl.evravo.autentiamovil.helper;

import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

/**
 * An operation that ended without success: its result status (ESTADO) and its return code.
 */
public class EvravoMovilException extends Exception {
    public final ResultStatus resultStatus;
    public final ReturnCode returnCode;
    public final String status;

    public EvravoMovilException(ResultStatus resultStatus, ReturnCode returnCode) {
        this(resultStatus, returnCode, returnCode.getDescription());
    }

    public EvravoMovilException(ResultStatus resultStatus, ReturnCode returnCode, String message) {
        super(message);
        this.resultStatus = resultStatus;
        this.returnCode = returnCode;
        this.status = resultStatus.name();
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getStatus() {
        return status;
    }
}
