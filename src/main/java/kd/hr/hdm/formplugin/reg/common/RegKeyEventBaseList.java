/*
 * List plugin for registration key events. It sorts rows newest first and fills the `isvisible`
 * column from a page parameter. When a key event came from import source "1", it blocks modify and
 * delete unless the HR check passes. After an operation, if the employee has no key events left,
 * it hides the parent's add button and shows its empty-state panel.
 */
package kd.hr.hdm.formplugin.reg.common;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.repository.RegKeyEventRepository;

import org.apache.commons.lang.StringUtils;

public class RegKeyEventBaseList extends HRDataBaseList {

    /**
     * These are control keys on the parent view. `afterDoOperation` switches them when the
     * employee has no key events left.
     */
    private static final String BAR_ADDKEYEVENT = "bar_addkeyevent";
    private static final String FLEX_APPRANNOTHING = "flexappranothing";


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 设置排序规则
        e.setOrderBy("createtime desc");

    }

    /**
     * Only the `isvisible` column is touched. If the page was opened without that parameter, the
     * column keeps the value it would normally show.
     */
    @Override
    public void packageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // isvisible 列显示页面传入的参数值
        if (StringUtils.equals(columnDesc.getKey(), "isvisible")) {
            Object isVisible = getView().getFormShowParameter().getCustomParam("isvisible");
            if (isVisible != null) {
                e.setFormatValue(isVisible);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // The check applies only to the modify and delete operation keys. Other operations pass
        // through to the base handling.
        if (StringUtils.equals("modify", operate.getOperateKey()) || StringUtils.equals("delete", operate.getOperateKey())) {
            String importSource = (String) getView().getFormShowParameter().getCustomParam("importsource");
            // Only key events added from the personal information card (source "1") need
            // `validateByHr`. A failed check cancels the operation.
            if ("1".equals(importSource)) {
                long employeeId = (Long) getView().getFormShowParameter().getCustomParam("employee");
                boolean pass = ProbationKeyEventService.getInstance().validateByHr(getView(), employeeId);
                if (!pass) {
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * This runs after every operation, whatever its key or result, and asks the repository whether
     * any matching key event still exists.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        String importSource = (String) this.getView().getFormShowParameter().getCustomParam("importsource");
        // 查询异动关键事件
        QFilter qFilter = new QFilter("bemployee", QCP.equals, employeeId);
        // For source "2" the existence check counts only key events with that same import source.
        // Otherwise it counts every key event of the employee.
        if ("2".equals(importSource)) {
            qFilter.and(new QFilter("importsource", QCP.equals, importSource));
        }
        boolean exists = RegKeyEventRepository.getInstance().isExists(new QFilter[]{qFilter});
        if(!exists) {
            //刷新父界面
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                parentView.setVisible(Boolean.FALSE, new String[]{BAR_ADDKEYEVENT});
                parentView.setVisible(Boolean.TRUE, new String[]{FLEX_APPRANNOTHING});
                parentView.updateView();
                // Sending the form action is what pushes the parent's visibility changes and
                // refresh to the client.
                getView().sendFormAction(parentView);
            }
        }
    }
}
