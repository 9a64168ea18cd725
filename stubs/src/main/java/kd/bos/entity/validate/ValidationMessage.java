/*
 * Host stand-in: one message that a validator gave for one bill.
 */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public class ValidationMessage {

    private final ExtendedDataEntity dataEntity;

    private final boolean error;

    private final String message;

    public ValidationMessage(ExtendedDataEntity dataEntity, boolean error, String message) {
        this.dataEntity = dataEntity;
        this.error = error;
        this.message = message;
    }

    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
