// Stands in for the host platform's API: the base of an operation validator, keeping its messages for the host to show.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private Map<String, Object> validation;
    private ExtendedDataEntity[] dataEntities;
    private final List<String> messages = new ArrayList<>();

    /**
     * The fields to load for the bills; the validator adds its own.
     */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public Map<String, Object> getValidation() {
        return validation;
    }

    public void setValidation(Map<String, Object> validation) {
        this.validation = validation;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.add(message);
    }

    public abstract void validate();

    /**
     * The texts added by addMessage, in order.
     */
    public List<String> getMessages() {
        return messages;
    }
}
