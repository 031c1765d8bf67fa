/*
 * Drives a workbench card with two counts, one for review requests and one for reviews, each shown
 * in a label that opens its own query list when clicked. After data binding, one organization and
 * administrative-organization filter is read from the view and passed to both counts, so the two
 * figures cover the same scope.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegWorkBenchCardPlugin;

public class RegTaskPlugin extends RegWorkBenchCardPlugin {

    private static final String REG_ASK_COUNT = "regaskcount";
    private static final String REG_EXAM_COUNT = "regexamcount";

    @Override
    public void initialize() {
        super.initialize();
        // Both labels must be registered here, or click is never raised for them and the list
        // pages cannot be opened.
        this.addClickListeners(new String[]{REG_ASK_COUNT, REG_EXAM_COUNT});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Each label key maps to one list page; clicks on any other control fall through without
        // action.
        switch (key) {
            case REG_ASK_COUNT:
                this.openListPage("hdm_regaskquerylist");
                break;
            //待评
            case REG_EXAM_COUNT:
                this.openListPage("hdm_regexamquerylist");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject args) {
        super.afterBindData(args);
        IFormView formView = this.getView();
        // 获取组织和所属行政组织过滤条件
        QFilter filter = RegProbationPersonQueryRepository.getInstance().getOrgAndAffiliateAdminOrgFilter(formView, "affiliateadminorg", "org");
        // 设置转正征询、转正考核数量
        setRegAskCount(filter);
        setRegExamCount(filter);
    }

    private void setRegAskCount(QFilter filter) {
        Label label = (Label) this.getView().getControl(REG_ASK_COUNT);
        // The repository count is turned into label text by the inherited getDisplayText.
        int count = RegProbationPersonQueryRepository.getInstance().regAskCount(filter);
        label.setText(this.getDisplayText(count));
    }

    private void setRegExamCount(QFilter filter) {
        Label label = (Label) this.getView().getControl(REG_EXAM_COUNT);
        int count = RegProbationPersonQueryRepository.getInstance().regExamCount(filter);
        label.setText(this.getDisplayText(count));
    }
}
