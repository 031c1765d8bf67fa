/*
 * Builds a display panel of an employee's trial-period trace records for the detail page. There is
 * one label per record, newest first, each showing the record's content text. Records are read
 * through RegTraceServiceHelper's shared helper.
 */
package kd.hr.hdm.business.reg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;

/**
 * 试用期跟踪记录的显示
 */
public final class RegTraceHelper {

    private static final RegTraceHelper INSTANCE = new RegTraceHelper();

    private RegTraceHelper() {
    }

    public static RegTraceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 员工的跟踪记录，最新的在前，每条一个标签
     */
    public FlexPanelAp createRegMsgFlowPanelAp(Long employeeId) {
        FlexPanelAp panel = new FlexPanelAp();
        panel.setKey("flexmsgflowlist");
        List<LabelAp> labels = new ArrayList<>();
        for (DynamicObject trace : RegTraceServiceHelper.TRACE_SERVICE_HELPER.query("content,createtime",
            new QFilter[] {new QFilter("bemployee", "=", employeeId)}, "createtime desc")) {
            LabelAp label = new LabelAp();
            // Label keys use the trace ID, so each key is unique within the panel.
            label.setKey("trace" + trace.getLong("id"));
            label.setName(new LocaleString(trace.getString("content")));
            labels.add(label);
        }
        // Labels are collected first and then appended in query order, which keeps createtime
        // descending.
        labels.forEach(panel.getItems()::add);
        return panel;
    }
}
