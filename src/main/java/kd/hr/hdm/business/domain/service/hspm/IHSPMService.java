/*
 * Reads employment file data. Primary files by employee number come from a direct query on
 * hspm_ermanfile, and card fields come from the remote hspm getCardFields method.
 * getCardFieldByBosUserIds chains the steps: system users lead to hrpi_person rows, each person
 * leads to a primary file through a remote call, and that file id leads to its card through
 * getCardFieldByErManFileId.
 */
package kd.hr.hdm.business.domain.service.hspm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员档案服务
 */
public interface IHSPMService {

    static IHSPMService getInstance() {
        return new IHSPMService() {
        };
    }

    /**
     * 工号的主任职档案
     */
    default DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> empNumbers) {
        // Both filters apply, so only files flagged primary are returned. A number with no primary
        // file produces no row.
        return new HRBaseServiceHelper("hspm_ermanfile").query("id,number,name", new QFilter[] {
            new QFilter("number", "in", empNumbers), new QFilter("isprimary", "=", Boolean.TRUE)});
    }

    /**
     * 档案的卡片字段；无档案时为空
     */
    @SuppressWarnings("unchecked")
    default Map<String, Object> getCardFieldByErManFileId(Long erManFileId) {
        // The batch method gets a one-element list, so only the first card is used.
        List<Map<String, Object>> cards = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm",
            "IHSPMService", "getCardFields", new Object[] {Collections.singletonList(erManFileId)});
        // An empty result yields an empty map rather than null, so callers can read keys without a
        // null check.
        return cards.isEmpty() ? new HashMap<>(0) : cards.get(0);
    }

    /**
     * 系统用户的人员的主档案卡片：用户工号 -> 卡片；没有主档案的用户不在其中
     */
    default Map<Object, Map<String, Object>> getCardFieldByBosUserIds(List<Long> userIds) {
        // Keyed by the user's number string, not by the user id passed in.
        Map<Object, Map<String, Object>> cards = new HashMap<>(userIds.size());
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").query("id,user.number", new QFilter[] {
            new QFilter("user", "in", userIds)})) {
            // Makes one remote lookup per person, so the cost grows with the number of users.
            DynamicObject erManFile = (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService",
                "getPrimaryErmanFile", new Object[] {person.getLong("id")});
            if (erManFile != null) {
                // If two persons' users share a number, the later put replaces the earlier card.
                cards.put(person.getString("user.number"), getCardFieldByErManFileId(erManFile.getLong("id")));
            }
        }
        return cards;
    }
}
