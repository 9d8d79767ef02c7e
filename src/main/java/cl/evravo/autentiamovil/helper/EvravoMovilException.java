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

    public EvravoMovilException() {
        this(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO);
    }

    public EvravoMovilException(ResultStatus resultStatus, ReturnCode returnCode) {
        this(resultStatus, returnCode, returnCode.getDescription());
    }

    public EvravoMovilException(ResultStatus resultStatus, ReturnCode returnCode, String message) {
        super(message);
        this.resultStatus = resultStatus;
        this.returnCode = returnCode;
        this.status = resultStatus.name();
    }

    /** The error for a service status and its glosa: the return code of that number, else ERROR_GENERICO. */
    public EvravoMovilException getEvravoMovilException(int status, String glosa) {
        for (ReturnCode returnCode : ReturnCode.values()) {
            if (returnCode.getCode() == status) return new EvravoMovilException(ResultStatus.ERROR, returnCode, glosa);
        }
        return new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, glosa);
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getStatus() {
        return status;
    }
}
