/*
 * Drives a workbench warning card with two counts: persons past due for regularization and persons
 * whose expected regularization date is near. Each count label opens its own list on click. After
 * data binding, both counts are computed from one shared organization filter read from the view.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.repository.RegNearPreDateRepository;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegWorkBenchCardPlugin;

/**
 * @Description:工作台 - 转正预警卡片
 */
public class RegWarningPlugin extends RegWorkBenchCardPlugin {

    private static final String DUE_REG_COUNT = "dueregcount";
    private static final String RECENT_PRE_REG_COUNT = "recentpreregcount";

    @Override
    public void initialize() {
        super.initialize();
        // Registering the two labels makes them clickable; without it click never receives their
        // events.
        this.addClickListeners(new String[]{DUE_REG_COUNT, RECENT_PRE_REG_COUNT});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            //到期未转正
            case DUE_REG_COUNT:
                // A due-count click opens the due-person query list, and the near-date label opens
                // its own list below.
                this.openListPage("hdm_regduepersonquerylist");
                break;
            //近期预计转正
            case RECENT_PRE_REG_COUNT:
                this.openListPage("hdm_regnearpredate");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 获取组织和所属行政组织过滤条件
        QFilter filter = RegProbationPersonQueryRepository.getInstance().getOrgAndAffiliateAdminOrgFilter(this.getView(), "affiliateadminorg", "org");
        // 设置到期未转正、近期预计转正数量
        setDueRegCount(filter);
        setNearPreRegCount(filter);
    }

    private void setDueRegCount(QFilter filter) {
        Label label = (Label) this.getView().getControl(DUE_REG_COUNT);
        int dueRgeCount = RegProbationPersonQueryRepository.getInstance().dueRgeCount(filter);
        label.setText(this.getDisplayText(dueRgeCount));
    }

    private void setNearPreRegCount(QFilter filter) {
        Label label = (Label) this.getView().getControl(RECENT_PRE_REG_COUNT);
        // This count comes from a different repository than the due count but is given the same
        // filter.
        int nearPreRgeCount = RegNearPreDateRepository.getRepository().nearPreRgeCount(filter);
        label.setText(this.getDisplayText(nearPreRgeCount));
    }

}
