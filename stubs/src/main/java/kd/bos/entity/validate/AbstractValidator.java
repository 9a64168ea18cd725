/*
 * Host stand-in: the validator base that holds the messages of a run and its operation options.
 * addMessage and addErrorMessage give errors, addWarningMessage gives warnings.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private final List<ValidationMessage> messages = new ArrayList<>();

    private OperateOption option = new OperateOption();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public List<ValidationMessage> getMessages() {
        return messages;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new ValidationMessage(dataEntity, true, message));
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new ValidationMessage(dataEntity, false, message));
    }
}
