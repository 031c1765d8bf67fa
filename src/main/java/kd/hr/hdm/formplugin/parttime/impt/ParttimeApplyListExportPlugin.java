/*
 * Narrows reference-data lookups during list export of part-time apply bills. When the affaction
 * field resolves against hpfs_chgaction, only the ids returned for the part-time business key and
 * bill can match; lookups for every other field pass through unchanged.
 */
package kd.hr.hdm.formplugin.parttime.impt;

import java.util.List;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

/**
 * @desc:兼职申请单导出插件
 */
public class ParttimeApplyListExportPlugin extends AbstractListPlugin implements HRExportPlugin {

    private static final Log LOGGER = LogFactory.getLog(ParttimeApplyListExportPlugin.class);

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 过滤 变动事由只能选兼职业务的
        if ("affaction".equals(args.getFieldId()) && "hpfs_chgaction".equals(args.getBaseDataName())){
            // The ids returned for these two keys become the only ids the affaction lookup can
            // match.
            List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_parttime_hpfs_new", "hdm_parttimeapplybill");
            // The filter array handed back holds just this id-in condition.
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());
        }
    }
}
