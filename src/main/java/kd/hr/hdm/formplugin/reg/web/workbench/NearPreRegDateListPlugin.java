/*
 * Lists probation employees nearing their expected regularization date. It pins the warning-level
 * and remaining-days columns, replaces the list data provider with NearPreRegDateListDataProvider,
 * adds the near-date filter from the repository, and reuses the parent's regularization-status
 * compare-type setup.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.google.common.collect.Lists;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.repository.RegNearPreDateRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.formplugin.reg.web.workbench.common.ProbationPersonCommonListPlugin;
import kd.hr.hdm.formplugin.reg.web.workbench.provider.NearPreRegDateListDataProvider;

/**
 *
 * 转正临近转正日期人员
 **/
public class NearPreRegDateListPlugin extends ProbationPersonCommonListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 锁定列
        RegCommonUtil.fixedListColumns(args.getListColumns(), Lists.newArrayList("earlywarnlevel","preregulardateremain"));
    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // super is not called, so this provider replaces whatever the parent would have set.
        args.setListDataProvider(new NearPreRegDateListDataProvider());
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        QFilter filter = RegNearPreDateRepository.getRepository().getNearPreRegFilter(null);
        // Appended to the parent's filters, so both must match.
        event.getQFilters().add(filter);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listRegStatusColumnCompareTypesSet(args, "regstatus");
    }
}
