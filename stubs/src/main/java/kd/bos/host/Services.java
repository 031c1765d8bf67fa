// Host stand-in: the other apps' services that the module calls by name, each computing its answer from the
// store. A call to a service that is not here fails.
package kd.bos.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

public final class Services {

    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        reset();
    }

    /** Puts back the stand-in services (after a test replaced one). */
    public static void reset() {
        // person change: records each notice as an hpfs_chgnotice row
        register("hpfs", "IPersonChangeNoticeService", "notice", args -> {
            for (Map<?, ?> notice : list(args[0], Map.class)) {
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("hpfs_chgnotice"));
                row.set("billid", notice.get("billid"));
                row.set("person", notice.get("personid"));
                row.set("operatetype", notice.get("operatetype"));
                row.set("noticetime", new java.util.Date());
                Store.get().save(row);
            }
            return null;
        });
        // person -> system user, from hrpi_person.user
        register("hrpi", "IHRPIPersonService", "getUserIdByPersonIds", args -> {
            Map<Long, Long> users = new HashMap<>();
            for (Object personId : list(args[0], Object.class)) {
                DynamicObject person = Store.get().load("hrpi_person", ((Number) personId).longValue());
                if (person != null && person.getLong("user.id") != 0L) {
                    users.put(person.getLong("id"), person.getLong("user.id"));
                }
            }
            return users;
        });
        // the person's primary org relation: names of its org, post type and positions, and its start date
        register("hrpi", "IHRPIEmployeeService", "getEmpOrgrelByPersonId", args -> {
            Map<String, Object> orgRel = new HashMap<>();
            for (DynamicObject row : Store.get().loadAll("hrpi_empposorgrel")) {
                if (row.getLong("person.id") == ((Number) args[0]).longValue() && row.getBoolean("isprimary")) {
                    for (String name : new String[]{"adminorg", "postype", "position", "stdposition", "job"}) {
                        orgRel.put(name, row.getString(name + ".name"));
                    }
                    orgRel.put("apositiontype", row.getString("apositiontype"));
                    orgRel.put("startdate", row.getDate("startdate"));
                }
            }
            return orgRel;
        });
        // the org relation of an assignment (depemp): that of its person
        register("hrpi", "IHRPIEmployeeService", "getEmpOrgrelByDepempId", args -> {
            DynamicObject depemp = Store.get().load("hrpi_depemp", ((Number) args[0]).longValue());
            return invoke("hrpi", "IHRPIEmployeeService", "getEmpOrgrelByPersonId",
                    new Object[]{depemp == null ? 0L : depemp.getLong("person.id")});
        });
        // an employee's entry (hrpi_employee.entrydate) as its start date, or none
        register("hrpi", "IHRPIEmployeeService", "getEmpentrel", args -> {
            DynamicObject employee = Store.get().load("hrpi_employee", ((Number) args[0]).longValue());
            return employee == null || employee.getDate("entrydate") == null ? null
                    : java.util.Collections.singletonMap("startdate", employee.getDate("entrydate"));
        });
        // direct leaders by rule: for a position, who holds its parent; else the leader of the org
        register("hrpi", "IHRPIEmployeeService", "getLeaderByRule", args -> {
            Map<Long, List<Map<String, Object>>> leaders = new HashMap<>();
            for (Map<?, ?> param : list(args[0], Map.class)) {
                List<Long> personIds = new java.util.ArrayList<>();
                if ("1".equals(param.get("positiontype"))) {
                    personIds.addAll(list(invoke("hrpi", "IHRPIEmployeeService", "getSuperiorByRule",
                            new Object[]{param.get("position")}), Long.class));
                } else {
                    DynamicObject org = Store.get().load("haos_adminorghr", ((Number) param.get("adminorg")).longValue());
                    if (org != null && org.getDynamicObject("leader") != null) {
                        personIds.add(org.getLong("leader.id"));
                    }
                }
                leaders.put(((Number) param.get("id")).longValue(), personIds.stream()
                        .map(id -> java.util.Collections.<String, Object>singletonMap("person.id", id))
                        .collect(java.util.stream.Collectors.toList()));
            }
            return leaders;
        });
        // org id (text) -> its company (belongcompany)
        register("haos", "IHAOSAdminOrgService", "adminOrgInfoQuery", args -> {
            Map<String, Map<String, Object>> infos = new HashMap<>();
            for (Object orgId : list(args[0], Object.class)) {
                DynamicObject org = Store.get().load("haos_adminorghr", ((Number) orgId).longValue());
                if (org != null) {
                    infos.put(String.valueOf(orgId), java.util.Collections.singletonMap("belongcompany",
                            org.getDynamicObject("company") == null ? null : org.getLong("company.id")));
                }
            }
            return infos;
        });
        // the HR business unit (haos_adminorghr.hrbu) of each org that has one
        register("haos", "IHAOSAdminOrgService", "getHrBuByBusinessType", args -> list(args[0], Object.class).stream()
                .map(orgId -> Store.get().load("haos_adminorghr", ((Number) orgId).longValue()))
                .filter(org -> org != null && org.getDynamicObject("hrbu") != null)
                .map(org -> java.util.Collections.singletonMap("hrBuId", org.getLong("hrbu.id")))
                .collect(java.util.stream.Collectors.toList()));
        // job id -> its job class name
        register("hbjm", "IHBJMJobService", "getJobClassLongNameByJobAndBsed", args -> {
            Map<Long, String> names = new HashMap<>();
            for (Object jobId : list(args[0], Object.class)) {
                DynamicObject job = Store.get().load("hbjm_jobhr", ((Number) jobId).longValue());
                if (job != null && job.getDynamicObject("jobclass") != null) {
                    names.put(job.getLong("id"), job.getString("jobclass.name"));
                }
            }
            return names;
        });
        // employees among those given with a pending person change record
        register("hpfs", "IPersonChangeRecordService", "getPendingEmployeeIds", args -> pendingChangeRecords(args[0])
                .stream().map(row -> row.getLong("employee.id")).collect(java.util.stream.Collectors.toList()));
        // the pending person change records of the employees given: employee id -> their change action's name and bill
        // number (actionName, billNo)
        register("hpfs", "IPersonChangeRecordService", "getPendingChangeRecords", args -> {
            Map<Long, List<Map<String, Object>>> pending = new HashMap<>();
            for (DynamicObject row : pendingChangeRecords(args[0])) {
                Map<String, Object> record = new HashMap<>();
                record.put("actionName", row.getString("affaction.name"));
                record.put("billNo", row.getString("billno"));
                pending.computeIfAbsent(row.getLong("employee.id"), id -> new java.util.ArrayList<>()).add(record);
            }
            return pending;
        });
        // person change records of bills: an hpfs_chgrecord row each (bill, its number, employee, change action,
        // operation)
        register("hpfs", "IPersonChangeRecordService", "personChangeRecord", args -> {
            for (Map<?, ?> record : list(args[0], Map.class)) {
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("hpfs_chgrecord"));
                row.set("billid", record.get("billid"));
                row.set("billno", record.get("billno"));
                row.set("affaction", record.get("affaction"));
                row.set("employee", Store.get().load("hrpi_employee", ((Number) record.get("employeeid")).longValue()));
                row.set("operatetype", record.get("operatetype"));
                Store.get().save(row);
            }
            return null;
        });
        // a personnel file's card: each basedata field as NAME_id, the post pattern, the file's superior
        register("hspm", "IHSPMService", "getCardFields", args -> {
            List<Map<String, Object>> cards = new java.util.ArrayList<>();
            for (Object fileId : list(args[0], Object.class)) {
                DynamicObject file = Store.get().load("hspm_ermanfile", ((Number) fileId).longValue());
                if (file == null) {
                    continue;
                }
                Map<String, Object> card = new HashMap<>();
                card.put("id", file.getPkValue());
                for (IDataEntityProperty p : file.getDataEntityType().getProperties()) {
                    DynamicProperty property = (DynamicProperty) p;
                    card.put(property.isBasedata() ? property.getName() + "_id" : property.getName(),
                            property.isBasedata() ? id(file.get(property.getName())) : file.get(property.getName()));
                    if (property.isBasedata() && file.getDynamicObject(property.getName()) != null && file
                            .getDynamicObject(property.getName()).getDataEntityType().getProperty("name") != null) {
                        // a reference also by its name: NAME_name and NAME
                        card.put(property.getName() + "_name", file.getString(property.getName() + ".name"));
                        card.put(property.getName(), file.getString(property.getName() + ".name"));
                    }
                }
                card.put("location_country_id", id(file.get("location.country")));
                if (file.getDataEntityType().getProperty("enddate") != null) {
                    card.put("filestartdate", file.getDate("startdate"));
                    card.put("fileenddate", file.getDate("enddate"));
                }
                // the superior, and the leader of the file's org, as cards of their persons
                for (String[] leader : new String[][]{{"superiorinfo", "superior"}, {"chargeinfo", "adminorg.leader"}}) {
                    DynamicObject person = (DynamicObject) file.get(leader[1]);
                    if (person != null) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("id", person.getLong("id"));
                        info.put("name", person.getString("name"));
                        info.put("number", person.getString("number"));
                        card.put(leader[0], java.util.Collections.singletonList(info));
                    }
                }
                cards.add(card);
            }
            return cards;
        });
        // a person's primary personnel file (isprimary), or none
        register("hspm", "IHSPMService", "getPrimaryErmanFile", args -> Store.get().loadAll("hspm_ermanfile").stream()
                .filter(file -> file.getLong("person.id") == ((Number) args[0]).longValue() && file.getBoolean("isprimary"))
                .findFirst().orElse(null));
        // a personnel file as its card
        register("hspm", "IHSPMService", "getErmanfile", args -> list(invoke("hspm", "IHSPMService", "getCardFields",
                new Object[]{java.util.Collections.singletonList(args[0])}), Map.class).stream().findFirst().orElse(null));
        // the same service under the name some callers use
        register("hspm", "IHSPMService", "getPrimaryErmanfFile", args -> invoke("hspm", "IHSPMService",
                "getPrimaryErmanFile", args));
        // an employee's rows of an attachment entity (such as hrpi_emptutor): each field, a reference as NAME_id and its name
        register("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", args -> {
            List<Map<String, Object>> rows = new java.util.ArrayList<>();
            for (DynamicObject row : Store.get().loadAll((String) args[1])) {
                if (args[0] == null || row.getLong("employee.id") != ((Number) args[0]).longValue()) {
                    continue;
                }
                Map<String, Object> values = new HashMap<>();
                for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                    Object value = row.get(p.getName());
                    if (((DynamicProperty) p).isBasedata()) {
                        values.put(p.getName() + "_id", id(value));
                        values.put(p.getName(), value == null ? null : ((DynamicObject) value).getString("name"));
                    } else {
                        values.put(p.getName(), value);
                    }
                }
                rows.add(values);
            }
            return rows;
        });
        // the persons of a system user (hrpi_person.user)
        register("hrpi", "IHRPIPersonService", "getPersonIdsByUserId", args -> Store.get().loadAll("hrpi_person").stream()
                .filter(person -> person.getLong("user.id") == ((Number) args[0]).longValue())
                .map(person -> person.getLong("id")).collect(java.util.stream.Collectors.toList()));
        // ends a (part-time) personnel file: invalid (-1) from its end date
        register("hspm", "IHSPMService", "endPartFile", args -> {
            DynamicObject file = Store.get().load("hspm_ermanfile", ((Number) args[0]).longValue());
            file.set("businessstatus", "-1");
            file.set("enddate", args[1]);
            Store.get().save(file);
            return null;
        });
        // the personnel files of the given assignments (depemp)
        register("hspm", "IHSPMService", "getErmanFileByDepempId", args -> Store.get().loadAll("hspm_ermanfile")
                .stream().filter(file -> list(args[0], Object.class).contains(file.getLong("depemp.id")))
                .toArray(DynamicObject[]::new));
        // rows of an employee attachment entity (e.g. hrpi_empjobrel), each selected property by value (basedata by id)
        register("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", args -> {
            List<Map<String, Object>> rows = new java.util.ArrayList<>();
            for (DynamicObject row : Store.get().loadAll((String) args[2])) {
                if (list(args[0], Object.class).contains(row.getLong("employee.id"))) {
                    Map<String, Object> values = new HashMap<>();
                    for (String select : ((String) args[1]).split(",")) {
                        Object value = row.get(select.trim());
                        values.put(select.trim(), value instanceof DynamicObject || value == null ? id(value) : value);
                    }
                    rows.add(values);
                }
            }
            return rows;
        });
        // the reporting rule: the persons whose primary post is the parent of the position
        register("hrpi", "IHRPIEmployeeService", "getSuperiorByRule", args -> {
            DynamicObject position = Store.get().load("hbpm_positionhr", ((Number) args[0]).longValue());
            long parentId = position == null ? 0L : position.getLong("parent.id");
            List<Long> superiors = new java.util.ArrayList<>();
            for (DynamicObject row : Store.get().loadAll("hrpi_empposorgrel")) {
                if (parentId != 0L && row.getBoolean("isprimary") && row.getLong("position.id") == parentId) {
                    superiors.add(row.getLong("person.id"));
                }
            }
            return superiors;
        });
        // standard positions with their qualification (job.id); no data when none is found
        register("hbpm", "IHBPMStandardPositionService", "queryStandardPosition", args -> {
            Map<String, Object> result = new HashMap<>();
            List<Map<String, Object>> data = new java.util.ArrayList<>();
            for (Object id : list(args[0], Object.class)) {
                DynamicObject std = Store.get().load("hbpm_stposition", ((Number) id).longValue());
                if (std != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", std.getPkValue());
                    map.put("job.id", std.getDynamicObject("job") == null ? null : std.getLong("job.id"));
                    data.add(map);
                }
            }
            result.put("data", data.isEmpty() ? null : data);
            return result;
        });
        // a position's version with its qualification (job); no data when the position is unknown
        register("hbpm", "IHBPMPositionService", "queryPositionHis", args -> {
            Map<String, Object> result = new HashMap<>();
            List<Map<String, Object>> his = new java.util.ArrayList<>();
            for (Object id : list(args[0], Object.class)) {
                DynamicObject position = Store.get().load("hbpm_positionhr", ((Number) id).longValue());
                if (position != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", position.getPkValue());
                    map.put("job", position.getDynamicObject("job") == null ? null : position.getLong("job.id"));
                    his.add(map);
                }
            }
            result.put("data", his.isEmpty() ? null : java.util.Collections.singletonMap("hisdata", his));
            return result;
        });
        // the standard positions of each org
        register("hbpm", "IHBPMStandardPositionService", "queryStandardPositionByOrg", args -> {
            List<Map<String, Object>> data = new java.util.ArrayList<>();
            for (Object orgId : list(args[0], Object.class)) {
                Map<String, Object> map = new HashMap<>();
                map.put("adminorg", orgId);
                map.put("standardPositions", Store.get().loadAll("hbpm_stposition").stream()
                        .filter(std -> std.getLong("adminorg.id") == ((Number) orgId).longValue())
                        .collect(java.util.stream.Collectors.toList()));
                data.add(map);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("data", data);
            return result;
        });
        // the job grade and level schemes of positions (or standard positions), with the grades and levels of each
        register("hbpm", "IHBPMPositionService", "queryJobLevelGradeRangeAndScm", args -> {
            Map<Long, Object> result = new HashMap<>();
            for (Object id : list(args[1], Object.class)) {
                DynamicObject position = Store.get().load((String) args[0], ((Number) id).longValue());
                if (position != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("jobGradeData", scheme(position, "jobgradescm", "hbjm_jobgradehr"));
                    map.put("jobLevelData", scheme(position, "joblevelscm", "hbjm_joblevelhr"));
                    result.put(position.getLong("id"), map);
                }
            }
            return result;
        });
        // a job's grade scheme (0 when none) and the grades in it
        register("hbjm", "IHBJMJobService", "getJobGradeRangeByJobId", args -> jobRanges(args, "Grade"));
        register("hbjm", "IHBJMJobService", "getJobLevelRangeByJobId", args -> jobRanges(args, "Level"));
        // staffing: an org's quota (haos_staff) less the occupations (haos_staffoccupy) of other bills; none: no limit
        register("haos", "IHAOSStaffService", "getVacancy", args -> {
            long orgId = ((Number) args[0]).longValue();
            DynamicObject staff = Store.get().loadAll("haos_staff").stream()
                    .filter(row -> row.getLong("org.id") == orgId).findFirst().orElse(null);
            return staff == null ? null : staff.getInt("quota") - (int) Store.get().loadAll("haos_staffoccupy").stream()
                    .filter(row -> row.getLong("org.id") == orgId && row.getLong("billid") != ((Number) args[1]).longValue())
                    .count();
        });
        // occupies staff for bills: one haos_staffoccupy row a bill, replaced when the occupation is an update
        register("haos", "IHAOSStaffService", "occupy", args -> {
            for (Map<?, ?> occupation : list(args[0], Map.class)) {
                DynamicObject row = Store.get().loadAll("haos_staffoccupy").stream()
                        .filter(old -> old.getLong("billid") == ((Number) occupation.get("billid")).longValue())
                        .findFirst().orElse(null);
                if (row != null && !Boolean.TRUE.equals(args[1])) {
                    continue;
                }
                row = row != null ? row : new DynamicObject(EntityMetadataCache.getDataEntityType("haos_staffoccupy"));
                for (String name : new String[]{"billid", "org", "position", "date"}) {
                    row.set(name, occupation.get(name));
                }
                Store.get().save(row);
            }
            return null;
        });
        // data permission: the orgs of the user's hrcs_dataperm rows for a dimension; all when the user has none
        register("hrcs", "IHRCSBizDataPermissionService", "getEntityDimValue", args -> {
            List<Object> orgs = permittedOrgs(args[0], (String) args[4]);
            return new DimValueResult(orgs.isEmpty(), orgs);
        });
        // operation permission: the user's hrcs_operperm rows (entity, permission item); all when the user has none
        register("hrcs", "IHRCSPermissionService", "hasPermission", args -> {
            List<DynamicObject> grants = Store.get().loadAll("hrcs_operperm").stream()
                    .filter(row -> row.getLong("user.id") == ((Number) args[0]).longValue())
                    .collect(java.util.stream.Collectors.toList());
            return grants.isEmpty() || grants.stream().anyMatch(row -> args[1].equals(row.getString("entity"))
                    && args[2].equals(row.getString("permitem")));
        });
        register("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7", args -> {
            List<Object> orgs = permittedOrgs(args[0], (String) args[4]);
            return new AuthorizedOrgResult(orgs.isEmpty(), orgs.stream().map(org -> (Long) org)
                    .collect(java.util.stream.Collectors.toList()));
        });
    }

    private Services() {
    }

    public static void register(String app, String service, String method, Function<Object[], Object> body) {
        SERVICES.put(app + "." + service + "." + method, body);
    }

    public static Object invoke(String app, String service, String method, Object[] args) {
        Function<Object[], Object> body = SERVICES.get(app + "." + service + "." + method);
        if (body == null) {
            throw new UnsupportedOperationException("no stand-in service " + app + "." + service + "." + method);
        }
        return body.apply(args);
    }

    private static Object id(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : 0L;
    }

    private static Map<String, Object> scheme(DynamicObject owner, String schemeField, String rangeEntity) {
        if (owner.getDynamicObject(schemeField) == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("id", owner.getLong(schemeField + ".id"));
        data.put("ranges", Store.get().loadAll(rangeEntity).stream()
                .filter(range -> range.getLong(schemeField + ".id") == owner.getLong(schemeField + ".id"))
                .collect(java.util.stream.Collectors.toList()));
        return data;
    }

    private static Map<Long, Map<String, Object>> jobRanges(Object[] args, String kind) {
        String lower = kind.toLowerCase();
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Object jobId : list(args[0], Object.class)) {
            DynamicObject job = Store.get().load("hbjm_jobhr", ((Number) jobId).longValue());
            Map<String, Object> scheme = job == null ? null : scheme(job, "job" + lower + "scm", "hbjm_job" + lower + "hr");
            Map<String, Object> info = new HashMap<>();
            info.put("job" + kind + "ScmId", scheme == null ? 0L : scheme.get("id"));
            List<Map<String, Object>> range = new java.util.ArrayList<>();
            if (scheme != null) {
                for (Object row : (List<?>) scheme.get("ranges")) {
                    range.add(java.util.Collections.singletonMap("job" + kind + "Id", ((DynamicObject) row).getLong("id")));
                }
            }
            info.put("job" + kind + "Range", range);
            result.put(((Number) jobId).longValue(), info);
        }
        return result;
    }

    private static List<Object> permittedOrgs(Object userId, String dimension) {
        List<Object> orgs = new java.util.ArrayList<>();
        for (DynamicObject row : Store.get().loadAll("hrcs_dataperm")) {
            if (row.getLong("user.id") == ((Number) userId).longValue() && dimension.equals(row.getString("dimension"))) {
                orgs.add(row.getLong("org.id"));
            }
        }
        return orgs;
    }

    @SuppressWarnings("unchecked")
    /** The pending person change records (hpfs_chgrecord) of the employees given. */
    private static List<DynamicObject> pendingChangeRecords(Object employeeIds) {
        List<Object> ids = list(employeeIds, Object.class);
        return Store.get().loadAll("hpfs_chgrecord").stream().filter(row -> "pending".equals(row.getString("status"))
                && ids.contains(row.getLong("employee.id"))).collect(java.util.stream.Collectors.toList());
    }

    private static <T> List<T> list(Object value, Class<T> type) {
        return (List<T>) value;
    }
}
