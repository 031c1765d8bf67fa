/*
 * Narrows two of the list's common filter fields to values passed in by whoever opened the list.
 * When the filter container is set up, it reads the borg and baffiliateadminorg custom parameters
 * from the show parameter. It then hands each one to the repository's multi-base-data default
 * filter for the matching column: org.name is filtered against bos_org and affiliateadminorg.name
 * against haos_adminorghr.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;

/**
 * @Description 基础组织字段 权限过滤插件
 */
public class OrgPermissionFilterListPlugin extends AbstractListPlugin {
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        FormShowParameter parameter = this.getView().getFormShowParameter();

        String orgStr = (String) parameter.getCustomParam("borg");

        String affiliateAdminOrgStr = (String) parameter.getCustomParam("baffiliateadminorg");

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();

        // Each column is checked against both field names on its own, and columns matching neither
        // name keep their default filter.
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();

            if (HRStringUtils.equals(fieldName, "affiliateadminorg.name")) {

                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "haos_adminorghr", affiliateAdminOrgStr);

            }

            if (HRStringUtils.equals(fieldName, "org.name")) {

                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn,"bos_org", orgStr);

            }

        }
    }
}
