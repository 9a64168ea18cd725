/*
 * Platform-library replacement: the base of the validators, which the host runs through
 * validate(ExtendedDataEntity[]) after loading the fields of getSelector and preparePropertys.
 */
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator extends AbstractValidator {

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;
}
