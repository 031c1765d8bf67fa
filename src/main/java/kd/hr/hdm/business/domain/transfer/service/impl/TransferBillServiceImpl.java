/*
 * Implements the transfer bill service. Queries and updates go straight to TransferBillRepository,
 * and the other methods work on a form view or a data model. The page helpers enable the
 * transfer-in grade and level fields, set a minimum on the transfer date pickers, copy ajob into
 * an empty aevaluationjob and fill transfer-in labels. The lookups ask hrpi for a superior by
 * transfer-in position and for a post record's org relation. Only constant arrays are shared, so
 * the singleton carries no per-call state.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.DateEdit;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 调配单服务实现
 */
public class TransferBillServiceImpl implements ITransferBillService {

    public static final TransferBillServiceImpl INSTANCE = new TransferBillServiceImpl();

    /**
     * Grade scheme, grade, level scheme and level of the transfer-in job; these four are enabled
     * or disabled together.
     */
    private static final String[] AJOB_INFO_FIELDS = {"ajobgradescm", "ajobgrade", "ajoblevelscm", "ajoblevel"};

    /**
     * The planned and actual date pickers; both get the same minimum date.
     */
    private static final String[] TRANSFER_DATE_FIELDS = {"plandate", "realitydate"};

    @Override
    public DynamicObject queryOne(String fields, long pkId) {
        return TransferBillRepository.getInstance().queryOne(fields, pkId);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return TransferBillRepository.getInstance().query(fields, filters);
    }

    @Override
    public void update(List<DynamicObject> bills) {
        TransferBillRepository.getInstance().update(bills);
    }

    @Override
    public void setAJobInfoEnable(IFormView view) {
        boolean hasEvaluationJob = view.getModel().getValue("aevaluationjob") != null;
        // One call both enables and disables. If aevaluationjob is cleared, the next call locks
        // all four fields again.
        view.setEnable(hasEvaluationJob, AJOB_INFO_FIELDS);
    }

    @Override
    public HdmConsumer<IFormView, IDataModel, Integer> setTransferBillDateRange() {
        // The consumer reads person from the given entry row, so rowIndex picks whose post limits
        // the dates. It returns early when that row has no person, or when the org relation is
        // empty or has no startdate.
        return (view, model, rowIndex) -> {
            DynamicObject person = (DynamicObject) model.getValue("person", rowIndex);
            if (person == null) {
                return;
            }
            Map<String, Object> orgRel = PersonExternalService.getInstance()
                    .invokeGetEmpOrgrelByPersonId(person.getLong("id"));
            if (ObjectUtils.isEmpty(orgRel) || orgRel.get("startdate") == null) {
                return;
            }
            for (String field : TRANSFER_DATE_FIELDS) {
                // A date control the view does not have is skipped, so a view with only one of the
                // two pickers still works.
                DateEdit dateEdit = view.getControl(field);
                if (dateEdit != null) {
                    // Only a lower bound is set: a post that started on the 1st disables earlier
                    // days, and later dates stay open.
                    dateEdit.setMinDate((Date) orgRel.get("startdate"));
                }
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> invokeGetSuperiorByRule(DynamicObject bill) {
        long positionId = bill.getLong("aposition.id");
        // A zero position id skips the service call and returns an empty, mutable list.
        if (positionId == 0L) {
            return new java.util.ArrayList<>();
        }
        return (List<Long>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getSuperiorByRule",
                new Object[]{positionId});
    }

    @Override
    public Map<String, Object> getEmpOrgrel(long depempId) {
        return PersonExternalService.getInstance().invokeGetEmpOrgrelByDepempId(depempId);
    }

    @Override
    public void setDefaultAEvaluationJobInfo(IDataModel model) {
        // Fills aevaluationjob from ajob only when aevaluationjob is empty and ajob is set; an
        // existing evaluation job is kept.
        if (model.getValue("aevaluationjob") == null && model.getValue("ajob") != null) {
            // beginInit and endInit bracket the write and must stay paired.
            model.beginInit();
            model.setValue("aevaluationjob", model.getValue("ajob"));
            model.endInit();
        }
    }

    @Override
    public DynamicObject[] getMyTransferBills(long employeeId) {
        // Filters by bemployee and the MY originator, so bills others started for the same
        // employee are left out. Only five fields are loaded.
        return TransferBillRepository.getInstance().query("id,billno,billstatus,transferstatus,createtime",
                new QFilter[]{new QFilter("bemployee", "=", employeeId)
                        .and("originator", "=", TransferOriginatorEnum.MY.getOriginator())});
    }

    @Override
    public void setTransferInLabel(IFormView view, Map<String, String> labelMap) {
        labelMap.forEach((label, field) -> {
            // Each field is read as a reference object and its name shown on the label; an empty
            // field shows "-". Labels are filled in labelMap's iteration order.
            DynamicObject value = (DynamicObject) view.getModel().getValue(field);
            TransferPageUtil.setLabelValue(view, label, value == null ? "-" : value.getString("name"));
        });
    }
}
