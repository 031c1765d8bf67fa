package kd.hr.hdm.business.repository;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.filter.FilterColumn;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 试用期人员查询
 */
public final class RegProbationPersonQueryRepository {

    private static final RegProbationPersonQueryRepository INSTANCE = new RegProbationPersonQueryRepository();

    private RegProbationPersonQueryRepository() {
    }

    public static RegProbationPersonQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 多选基础资料过滤列的默认值：所传的ID（JSON 数组的文本）；无时不设
     */
    public void setMulBaseDataDefaultFilter(FilterColumn filterColumn, String entity, String idsJson) {
        if (HRStringUtils.isBlank(idsJson)) {
            return;
        }
        List<Object> ids = JSON.parseArray(idsJson).stream().map(id -> (Object) Long.valueOf(id.toString()))
            .collect(Collectors.toList());
        filterColumn.setDefaultValues(ids);
    }
}
