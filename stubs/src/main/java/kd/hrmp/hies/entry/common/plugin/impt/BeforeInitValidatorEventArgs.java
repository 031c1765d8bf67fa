// Stand-in for the host platform's event that sets the validators of an entry import, in the order they run.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

public class BeforeInitValidatorEventArgs extends PageEventArgs {

    private final List<AbstractEntryValidateHandler> validators = new ArrayList<>();

    public BeforeInitValidatorEventArgs(IFormView formView) {
        super(formView);
    }

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidateHandler validator) {
        validators.add(validator);
    }

    public List<AbstractEntryValidateHandler> getValidators() {
        return validators;
    }
}
