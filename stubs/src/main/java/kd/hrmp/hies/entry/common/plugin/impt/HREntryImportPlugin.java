// Stand-in for the host platform's plugin of an entry import: the events of the template, the lookups, the
// validators and the back-fill into the entry (kd.bos.host.EntryImport runs them).
package kd.hrmp.hies.entry.common.plugin.impt;

public interface HREntryImportPlugin {

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeCreateTemplate(BeforeCreateTemplateEventArgs args) {
    }

    default void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeBackFillData(BeforeBackFillDataEventArgs args) {
    }

    default void afterBackFillData(AfterBackFillDataEventArgs args) {
    }
}
