package kd.hr.hdm.business.common.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 引入校验服务
 */
public class ImportValidateServiceImpl {

    /**
     * 人员档案的查找限于引入行的工号，且为主任职档案
     */
    public QFilter[] filterPrimaryErManFilesByEmpNumber(QFilter[] filters, List<String> empNumbers) {
        // Copies the caller's filters into a new list, so the passed array is not changed. A null
        // array counts as no filters.
        List<QFilter> narrowed = new ArrayList<>(filters == null ? new ArrayList<>() : Arrays.asList(filters));
        narrowed.add(new QFilter("number", "in", empNumbers));
        narrowed.add(new QFilter("isprimary", "=", Boolean.TRUE));
        // The result is the original filters followed by the number and primary conditions.
        return narrowed.toArray(new QFilter[0]);
    }
}
