/*
 * Platform-library replacement: a business error with an error code.
 */
package kd.tmc.fbp.common.exception;

import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

public class TmcBizException extends KDBizException {

    public TmcBizException(TmcErrorCode errorCode, String message) {
        super(message);
    }
}
