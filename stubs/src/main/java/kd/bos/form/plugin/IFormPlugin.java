// Stand-in for the host platform's page plugin: the events that the host fires on it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

public interface IFormPlugin extends kd.bos.form.control.events.ClickListener {

    void setView(IFormView view);

    default void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
    }

    default void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) {
    }

    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
    }

    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
    }

    default void registerListener(EventObject e) {
    }

    default void preOpenForm(PreOpenFormEventArgs e) {
    }

    default void initialize() {
    }

    default void createNewData(kd.bos.entity.datamodel.events.BizDataEventArgs e) {
    }

    default void afterCreateNewData(EventObject e) {
    }

    default void afterLoadData(EventObject e) {
    }

    default void beforeBindData(EventObject e) {
    }

    default void afterBindData(EventObject e) {
    }

    default void propertyChanged(PropertyChangedArgs e) {
    }

    default void beforeDoOperation(BeforeDoOperationEventArgs e) {
    }

    default void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    default void confirmCallBack(MessageBoxClosedEvent e) {
    }

    default void closedCallBack(ClosedCallBackEvent e) {
    }

    default void beforeImportEntry(kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs e) {
    }

    default void beforeClosed(BeforeClosedEvent e) {
    }
}
