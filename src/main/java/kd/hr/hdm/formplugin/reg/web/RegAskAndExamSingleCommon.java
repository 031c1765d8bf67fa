/*
 * Builds and maintains the person-picking area of a registration ask or exam form: a panel of
 * people found in the newest detail rows, a panel of checkboxes for the employee (role D), direct
 * superiors (A) and tutors (B), and an editable panel of added people (role C).
 * loadCustomControlMetas has to run first, because it queries the detail rows and fills the page
 * cache that registDynamicProps, afterBindData, clickAdd, clickReturn and customEvent read later.
 * All shared state lives in the page cache as JSON strings under the CACHE_KEY_* names.
 * putPageCache writes it, and getListTypeCache, getMapTypeCache and getNowAllInfoCache read it
 * back. Checkbox keys follow the pattern cbox_<userId>_<role>, and the same pattern is used when
 * registering the boolean properties, building the checkbox metadata and reading the choices back.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.customControl.CustomImageAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;

/**
 * 登记问询考评单行共用类
 */
public class RegAskAndExamSingleCommon {

    private static final Log logger = LogFactory.getLog(RegAskAndExamSingleCommon.class);

    /**
     * Icon path for the add button built in getAddFlex; it is used as the image key as is and is
     * not passed through HRImageUrlUtil.
     */
    private static final String IMAGE_KEY = "/icons/pc/other/add_32_32.png";
    /**
     * Supplies the person F7 list parameter that clickAdd opens.
     */
    private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();

    // 前缀
    public final static String PREFIX_CBOX = "cbox";
    /**
     * Prefix of the repeat-send label keys under the ask-person checkboxes; the full key appends
     * the user id, e.g. repeatasklbl42.
     */
    public final static String PREFIX_REPEATASKLBL = "repeatasklbl";

    // 添加参数
    public final static String FLEX_ADD = "addflex";
    public final static String BTN_RETURN = "return";
    /**
     * Key of the add button image; onGetControl wires a click listener to exactly this key, and
     * customEvent splits removable head keys on the same text.
     */
    public final static String IMAGE_HEAD = "headimage";

    // 问询考评单行列表缓存
    public final static String CACHE_KEY_NOWPERSON = "cache_nowperson";
    /**
     * Holds the info maps of the added people, each with person, personName and headsculpture
     * entries, kept in step with the id list under cache_nowperson.
     */
    public final static String CACHE_KEY_NOWALLINFOS = "cache_nowInfos";
    // 问询考评人信息缓存
    public final static String CACHE_KEY_SELF = "cache_self";
    /**
     * User ids of the direct superiors and tutors, written by getAskPersonFlex; an entry can be
     * null when that person has no mapped user.
     */
    public final static String CACHE_KEY_LEADER = "cache_leader";
    public final static String CACHE_KEY_TUTOR = "cache_tutor";
    /**
     * User ids taken from the newest detail rows, with no duplicates.
     */
    public final static String CACHE_KEY_HASSEND = "cache_hassend";
    /**
     * Ids whose detail status is 1020; the map under the next key holds their names. An id can
     * appear more than once in this list when several rows share it.
     */
    public final static String CACHE_KEY_HASSENDNOTDO = "cache_hassendnotdo";
    public final static String CACHE_KEY_HASSENDNOTDOMAP = "cache_hassendnotdomap";
    /**
     * Map from person id to user id, cached so that registDynamicProps can rebuild the employee's
     * checkbox key.
     */
    public final static String CACHE_KEY_USER_MAP = "cache_user_map";

    /**
     * 初始化当前人员缓存，并隐藏本人及已发送人员的重复发送标签
     */
    public void afterBindData(IFormView view, boolean isBatch) {

        // In batch mode the added-people caches are read and written back unchanged; otherwise
        // both are reset to empty lists so no earlier selection carries over.
        String pageId = view.getPageId();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        List<Map<String, Object>> nowReturnData = new ArrayList<>();
        List<Long> nowPersonList = new ArrayList<>();
        if (isBatch) {
            // 获取当前问询考评人信息列表缓存
            nowPersonList = getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
            // 获取当前问询考评人信息
            nowReturnData = getNowAllInfoCache(pageId);
        }

        putPageCache(pageId, CACHE_KEY_NOWALLINFOS, nowReturnData);
        putPageCache(pageId, CACHE_KEY_NOWPERSON, nowPersonList);

        Long person = (Long) formShowParameter.getCustomParam("person");
        // A repeat label is built only for ids already in the has-sent list, so hiding the self
        // label and every has-sent label hides all of them at bind time.
        view.setVisible(Boolean.FALSE, new String[]{PREFIX_REPEATASKLBL + getSelfUserId(view)});
        List<Long> hasSends = getListTypeCache(CACHE_KEY_HASSEND, pageId);
        for (Long hasSend : hasSends) {
            view.setVisible(Boolean.FALSE, new String[]{PREFIX_REPEATASKLBL + hasSend});
        }
    }

    /**
     * Supplies control instances for keys that exist only in the custom metadata. The exact
     * add-image key gets an Image wired to the plugin's click listener. Any key that merely
     * contains cbox gets a plain FieldEdit so the checkbox can be bound, and other keys are left
     * to the caller.
     */
    public void onGetControl(OnGetControlArgs e, IFormView view, IFormPlugin plugin) {
        String key = e.getKey();
        if (HRStringUtils.equals(key, IMAGE_HEAD)) {
            Image image = new Image();
            image.setKey(e.getKey());
            image.setView(view);
            image.addClickListener(plugin);

            e.setControl(image);
        } else if (key.contains(PREFIX_CBOX)) {
            FieldEdit fieldEdit = new FieldEdit();
            fieldEdit.setKey(key);
            fieldEdit.setView(view);

            e.setControl(fieldEdit);
        }
    }

    /**
     * The order of steps matters here. The has-sent branch writes cache_hassend before
     * getAskPersonFlex reads it to decide repeat labels, and getAskPersonFlex writes the leader
     * and tutor caches that the batch filter below reads.
     */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e, boolean isAsk, boolean isBatch) {

        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        String pageId = formShowParameter.getPageId();
        Long bemployee = (Long) formShowParameter.getCustomParam("employee");
        Long person = (Long) formShowParameter.getCustomParam("person");
        Long erManFileId = (Long) formShowParameter.getCustomParam("ermanfile");

        // Whether any result row exists for this employee decides the first panel. With rows, a
        // visible sendflex holds the has-sent people; with none, allsendflex is hidden and all
        // three has-sent caches are reset to empty.
        QFilter filter = new QFilter("bemployee", "=", bemployee);

        boolean isExists;
        if (isAsk) {
            isExists = RegAskServiceHelper.RESULT_SERVICE_HELPER.isExists(filter);
        } else {
            isExists = RegExamServiceHelper.RESULT_SERVICE_HELPER.isExists(filter);
        }

        String flexName;
        FlexPanelAp panelAp;
        if (isExists) {
            flexName = "sendflex";
            FlexPanelAp panelAp1 = getHasSendFlex(bemployee, pageId, isAsk);
            panelAp = new HRFlexPanelAp.Builder(flexName).build();
            panelAp.getItems().add(panelAp1);
        } else {
            flexName = "allsendflex";
            panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true).build();
            List<Long> hasSendPerson = new ArrayList<>();
            Map<Long, String> hasSendPersonMap = new HashMap<>();
            putPageCache(pageId, CACHE_KEY_HASSEND, hasSendPerson);
            putPageCache(pageId, CACHE_KEY_HASSENDNOTDO, hasSendPerson);
            putPageCache(pageId, CACHE_KEY_HASSENDNOTDOMAP, hasSendPersonMap);
        }

        // Each entry added to e.getItems pairs an existing container id with the items of the
        // panel just built for it.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", flexName);
        paramsMap.put("items", panelAp.createControl().get("items"));
        e.getItems().add(paramsMap);

        // 构造员工本人、直接上级及导师
        List<Map<String, Object>> superiorList = (List<Map<String, Object>>) formShowParameter.getCustomParam("superior");
        List<Map<String, Object>> tutorList = (List<Map<String, Object>>) formShowParameter.getCustomParam("tutor");
        FlexPanelAp askPersonPanel = getAskPersonFlex(
                bemployee, person, erManFileId, pageId, superiorList, tutorList);
        Map<String, Object> askPersonMap = new HashMap<>();
        askPersonMap.put("id", "askpersonflex");
        askPersonMap.put("items", askPersonPanel.createControl().get("items"));
        e.getItems().add(askPersonMap);

        // 构造当前人员列表
        List<Map<String, Object>> afterAllInfos = new ArrayList<>();
        // Entries passed in under cache_nowInfos are kept only when their person is neither the
        // employee's person id nor in the cached leader or tutor lists. For example, infos for
        // persons 7 and 9, with 9 a cached tutor, leave only 7 in both caches.
        if (isBatch) {
            List<Long> afterNowPersonList = new ArrayList<>();

            List<Map<String, Object>> allInfos = (List<Map<String, Object>>) formShowParameter.getCustomParam(CACHE_KEY_NOWALLINFOS);
            List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, pageId);
            List<Long> tutors = getListTypeCache(CACHE_KEY_TUTOR, pageId);
            for (Map<String, Object> item : allInfos) {
                Long itemPerson = Long.valueOf(item.get("person") + "");
                if (!itemPerson.equals(person) && !leaders.contains(itemPerson) && !tutors.contains(itemPerson)) {
                    afterNowPersonList.add(itemPerson);
                    afterAllInfos.add(item);
                }
            }
            putPageCache(pageId, CACHE_KEY_NOWPERSON, afterNowPersonList);
            putPageCache(pageId, CACHE_KEY_NOWALLINFOS, afterAllInfos);
        }

        // isSameTemplete is passed as true, so added people already in the has-sent list get
        // repeat labels; outside batch mode afterAllInfos is empty and the panel holds only the
        // add button.
        FlexPanelAp addPanel = getAddFlex(afterAllInfos, pageId, true);
        Map<String, Object> addParamsMap = new HashMap<>();
        addParamsMap.put("id", FLEX_ADD);
        addParamsMap.put("items", addPanel.createControl().get("items"));
        e.getItems().add(addParamsMap);
    }

    /**
     * 添加
     */
    public void clickAdd(IFormView view, IFormPlugin plugin) {
        // Opens the user F7 over bos_user, excluding the employee, superiors and tutors and
        // showing only users whose source is HR; the choice returns to the plugin under the
        // hers_ermanfilef7list callback id.
        ListShowParameter showParameter = regAskAndExamCommon.getCommonPersonF7(
                "bos_user", "bos_usertreelistf7");
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "hers_ermanfilef7list"));
        // 剔除本人、上级和导师
        Long self = Long.valueOf(view.getPageCache().get(CACHE_KEY_SELF));
        List<Long> userId = new ArrayList<>();
        userId.add(self);
        List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, view.getPageId());
        userId.addAll(leaders);
        List<Long> tutorList = getListTypeCache(CACHE_KEY_TUTOR, view.getPageId());
        userId.addAll(tutorList);
        // Null entries are dropped because leader and tutor ids come from userIdMap.get and are
        // null for people with no mapped user.
        List<Long> filterList = userId.stream().filter(item -> item != null).collect(Collectors.toList());

        QFilter filter = new QFilter("id", "not in", filterList);
        // 仅显示来源为HR的用户
        filter.and(new QFilter("source", "=", "HR"));

        ListFilterParameter parameter = new ListFilterParameter();
        parameter.setFilter(filter);
        showParameter.setListFilterParameter(parameter);

        showParameter.setHasRight(true);
        view.showForm(showParameter);
    }


    /**
     * 点击确定，汇总勾选的问询考评人及其角色
     */
    public Map<String, Object> clickReturn(IFormView view, String pageId) {
        // Each (Boolean) cast unboxes the value of a property that registDynamicProps registered
        // under the same cbox key. Later steps overwrite an id's role: a tutor who is also a
        // superior keeps A, and every added person is put as C.
        Map<String, Object> result = new HashMap<>();

        Set<Long> askPersons = new HashSet<>(10);
        Map<Long, String> roleMap = new HashMap<>(16);

        Long self = Long.valueOf(view.getPageCache().get(CACHE_KEY_SELF));
        // 先添加本人
        if ((Boolean) view.getModel().getValue(PREFIX_CBOX + "_" + self + "_" + "D")) {
            askPersons.add(self);
            roleMap.put(self, "D");
        }
        // 再添加上级
        List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, pageId);
        for (Long leader : leaders) {
            if ((Boolean) view.getModel().getValue(PREFIX_CBOX + "_" + leader + "_" + "A")) {
                askPersons.add(leader);
                roleMap.put(leader, "A");
            }
        }
        // 导师
        List<Long> tutorList = getListTypeCache(CACHE_KEY_TUTOR, pageId);
        for (Long tutor: tutorList) {
            if ((Boolean) view.getModel().getValue(PREFIX_CBOX + "_" + tutor + "_" + "B")) {
                askPersons.add(tutor);
                if (leaders.contains(tutor)) {
                    roleMap.put(tutor, "A");
                } else {
                    roleMap.put(tutor, "B");
                }
            }
        }
        // 当前人员信息列表
        List<Long> nowPersonList = getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
        // Added people are always included because they have no checkbox; removing one goes
        // through customEvent.
        for (Long nowPerson : nowPersonList) {
            askPersons.add(nowPerson);
            roleMap.put(nowPerson, "C");
        }
        result.put("askperson", askPersons);
        result.put("rolemap", roleMap);
        return result;
    }

    public void customEvent(IFormView view, String key, boolean isSameTemplete) {

        // Handles removal of an added person from the clicked head image key. Splitting
        // headimage123 on headimage gives an empty first part and 123, so sources[1] is the person
        // id.
        String pageId = view.getPageId();
        String[] sources = key.split(IMAGE_HEAD);
        Long person = Long.valueOf(sources[1]);
        List<Map<String, Object>> nowReturnData = getNowAllInfoCache(pageId);
        List<Long> nowPersonList = getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
        // remove is called with a Long, so it removes by value rather than by index.
        nowPersonList.remove(person);

        // Only the first matching info map is removed, and the break ends the loop right after the
        // list changes, before the iteration could continue over a modified list.
        for (Map<String, Object> item : nowReturnData) {
            Long itemPerson = Long.valueOf(item.get("person") + "");
            if (person.equals(itemPerson)) {
                nowReturnData.remove(item);
                break;
            }
        }
        putPageCache(pageId, CACHE_KEY_NOWALLINFOS, nowReturnData);
        putPageCache(pageId, CACHE_KEY_NOWPERSON, nowPersonList);

        // The whole add panel is rebuilt from the trimmed list and pushed with
        // updateControlMetadata, so the removed head disappears; repeat labels on the rest follow
        // isSameTemplete.
        FlexPanelAp panelAp = getAddFlex(nowReturnData, pageId, isSameTemplete);
        view.updateControlMetadata(FLEX_ADD, panelAp.createControl());
    }

    /**
     * 注册布尔属性
     */
    public void registDynamicProps(MainEntityType newMainType, IFormView view) {
        // Registers one boolean property, not stored in the database, for each checkbox built in
        // getAskPersonFlex, computing the keys the same way. The employee's key maps the person
        // parameter through the cached user map with the person-id fallback, which matches the
        // value stored under cache_self.
        Long self = (Long) view.getFormShowParameter().getCustomParam("person");
        Map<Long, Long> userIdMap = JSONObject.parseObject(view.getPageCache().get(CACHE_KEY_USER_MAP),
                new TypeReference<HashMap<Long, Long>>() {
                });
        Long userId = getUserIdByPersonId(self, userIdMap);
        BooleanProp selfProp = getBooleanProp(PREFIX_CBOX + "_" + userId + "_" + "D");
        newMainType.registerSimpleProperty(selfProp);

        String pageId = view.getPageId();
        List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, pageId);
        for (Long leader: leaders) {
            BooleanProp booleanProp = getBooleanProp(PREFIX_CBOX + "_" + leader + "_" + "A");
            newMainType.registerSimpleProperty(booleanProp);
        }
        List<Long> tutors = getListTypeCache(CACHE_KEY_TUTOR, pageId);
        for (Long tutor: tutors) {
            BooleanProp booleanProp = getBooleanProp(PREFIX_CBOX + "_" + tutor + "_" + "B");
            newMainType.registerSimpleProperty(booleanProp);
        }
    }

    /**
     * The display name equals the key, and setDbIgnore keeps the value out of the database.
     */
    private BooleanProp getBooleanProp(String apKey) {
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(apKey);
        booleanProp.setDisplayName(new LocaleString(apKey));
        booleanProp.setDbIgnore(true);
        return booleanProp;
    }

    /**
     * Builds the has-sent panel from the newest detail rows for the employee, reading askperson or
     * examperson depending on isAsk. It caches the has-sent ids, the ids with status 1020 and
     * their names.
     */
    private FlexPanelAp getHasSendFlex(Long bemployee, String pageId, boolean isAsk) {
        QFilter filter = new QFilter("bemployee", "=", bemployee)
                .and("isnewest", "=", Boolean.TRUE);
        DynamicObject[] objects;
        String askExamPersonFiled;
        if (isAsk) {
            objects = RegAskServiceHelper.DETAILS_SERVICE_HELPER.query(
                    "askperson,status", new QFilter[]{filter});
            askExamPersonFiled = "askperson";
        } else {
            objects = RegExamServiceHelper.DETAILS_SERVICE_HELPER.query(
                    "examperson,status", new QFilter[]{filter});
            askExamPersonFiled = "examperson";
        }
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder("sendflex1")
                .setWrap(true)
                .setDirection("row")
                .setJustifyContent("default")
                .setAlignContent("default")
                .setWidth("100%")
                .setAlignItems("default")
                .setShrink(0)
                .setGrow(0)
                .build();
        List<Long> hasSendPerson = new ArrayList<>();
        List<Long> hasSendNotDoPerson = new ArrayList<>();
        Map<Long, String> hasSendNotDoPersonMap = new HashMap<>();
        for (int i = 0; i < objects.length; i++) {
            DynamicObject personObject = objects[i].getDynamicObject(askExamPersonFiled);
            // Rows whose person reference is missing are logged and skipped, so they end up in
            // none of the caches.
            if (personObject == null) {
                logger.error(objects[i].getLong("id") + "\u8be5\u6761\u95ee\u8be2\u8003\u8bc4\u95ee\u8be2\u4eba\u8003\u8bc4\u4eba\u4e0d\u5b58\u5728\u7cfb\u7edf\u4eba\u5458");
                continue;
            }
            Long personId = personObject.getLong("id");
            String personName = personObject.getString("name");
            // 状态为1020时记为已发送未办理
            if (HRStringUtils.equals("1020", objects[i].getString("status"))) {
                hasSendNotDoPerson.add(personId);
                hasSendNotDoPersonMap.put(personId, personName);
            }
            // Duplicates stop here, so each person gets one head image; panel keys use the row
            // index i, which leaves gaps but stays unique.
            if (!hasSendPerson.contains(personId)) {
                hasSendPerson.add(personId);
            } else {
                continue;
            }
            String marginRight = "20px";
            // 每行8个，每行最后一个右边距为10px
            if ((panelAp.getItems().size() + 1) % 8 == 0) {
                marginRight = "10px";
            }
            FlexPanelAp singlePanel = new HRFlexPanelAp.Builder("hassendflex" + i)
                    .setWrap(false)
                    .setDirection("column")
                    .setJustifyContent("flex-start")
                    .setAlignItems("center")
                    .setShrink(0)
                    .setGrow(0)
                    .setMarginBottom("12px")
                    .setMarginRight(marginRight)
                    .build();

            ImageAp imageAp = newHeadImage("hassendimg" + i, personObject.getString("picturefield"), false).build();
            LabelAp name = newLable("lblhassend" + i, personName, "80px", "6px");
            singlePanel.getItems().add(imageAp);
            singlePanel.getItems().add(name);
            panelAp.getItems().add(singlePanel);
        }

        List<ControlAp<?>> items = panelAp.getItems();
        String height = "74px";
        // One row is 74px, and more than 8 heads wrap to a second row, so the height becomes
        // 148px; it stays 148px past 16 heads.
        if (items.size() > 8) {
            height = "148px";
        }
        panelAp.setHeight(new LocaleString(height));
        putPageCache(pageId, CACHE_KEY_HASSEND, hasSendPerson);
        putPageCache(pageId, CACHE_KEY_HASSENDNOTDO, hasSendNotDoPerson);
        putPageCache(pageId, CACHE_KEY_HASSENDNOTDOMAP, hasSendNotDoPersonMap);
        return panelAp;
    }


    /**
     * Collects the employee's person id, the id of each superior and the tutor_id of each tutor,
     * and resolves them all to user ids in one query.
     */
    private FlexPanelAp getAskPersonFlex(Long bemployee, Long person, Long erManFileId,
            String pageId, List<Map<String, Object>> superiorList, List<Map<String, Object>> tutorList) {
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder("askpersonflex")
                .setWrap(true)
                .setDirection("row")
                .setJustifyContent("default")
                .setAlignContent("default")
                .setAlignItems("default")
                .setShrink(1)
                .setGrow(1)
                .build();

        // 通过人员id获取用户id
        List<Long> personIdList = new ArrayList<>();
        personIdList.add(person);

        if (!CollectionUtils.isEmpty(superiorList)) {
            for (Map<String, Object> item : superiorList) {
                personIdList.add((Long) item.get("id"));
            }
        }

        if (!CollectionUtils.isEmpty(tutorList)) {
            for (Map<String, Object> item : tutorList) {
                personIdList.add((Long) item.get("tutor_id"));
            }
        }

        // The map is cached before the panels are built because registDynamicProps reads it later.
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(personIdList);
        putPageCache(pageId, CACHE_KEY_USER_MAP, userIdMap);
        // The employee falls back to the person id when no user exists, while superiors and tutors
        // use userIdMap.get directly.
        Long userId = getUserIdByPersonId(person, userIdMap);
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
        // The employee's name and head image come from hrpi_person. Superiors use name and
        // headsculpture from their maps, and tutors use tutor.name and tutor.headsculpture.
        DynamicObject personObject = personHelper.queryOne("name,headsculpture", person);
        // 添加员工本人成员
        String selfImage = personObject.getString("headsculpture");
        String personName = personObject.getString("name");
        FlexPanelAp selfFlex = getSingleAskPanel(userId, selfImage, personName, "D",
                ResManager.loadKDString("员工本人", "RegAskAndExamSingleCommon_0", "hr-hdm-formplugin"), pageId);
        panelAp.getItems().add(selfFlex);
        // cache_self holds the user id, not the person id; clickAdd, clickReturn and getSelfUserId
        // read it.
        putPageCache(pageId, CACHE_KEY_SELF, userId);

        if (!CollectionUtils.isEmpty(superiorList)) {
            List<Long> supIdList = Lists.newArrayListWithExpectedSize(superiorList.size());
            for (Map<String, Object> item : superiorList) {
                Long superiorId = userIdMap.get((Long) item.get("id"));
                String superiorName = (String) item.get("name");
                String superiorImage = (String) item.get("headsculpture");
                FlexPanelAp supPersonFlex = getSingleAskPanel(superiorId, superiorImage, superiorName,
                        "A",
                        ResManager.loadKDString("直接上级", "RegAskAndExamSingleCommon_1", "hr-hdm-formplugin"), pageId);
                panelAp.getItems().add(supPersonFlex);
                supIdList.add(superiorId);
            }
            // The leader and tutor caches are written only when their lists are non-empty, so
            // otherwise any earlier value for this page stays.
            putPageCache(pageId, CACHE_KEY_LEADER, supIdList);
        }
        if (!CollectionUtils.isEmpty(tutorList)) {
            List<Long> tutorIdList = Lists.newArrayListWithExpectedSize(tutorList.size());
            for (Map<String, Object> tutorObject : tutorList) {
                Long tutorId = userIdMap.get((Long) tutorObject.get("tutor_id"));
                tutorIdList.add(tutorId);
                String tutorName = (String) tutorObject.get("tutor.name");
                String tutorHead = (String) tutorObject.get("tutor.headsculpture");
                FlexPanelAp tutorFlex = getSingleAskPanel(tutorId, tutorHead, tutorName, "B",
                        ResManager.loadKDString("导师", "RegAskAndExamSingleCommon_2", "hr-hdm-formplugin"), pageId);
                panelAp.getItems().add(tutorFlex);
            }
            putPageCache(pageId, CACHE_KEY_TUTOR, tutorIdList);
        }
        return panelAp;
    }

    /**
     * Returns the mapped user id, or the person id itself when the map has no entry. For example,
     * person 100 with map {100=5} gives 5, and with an empty map gives 100.
     */
    private Long getUserIdByPersonId(Long personId, Map<Long, Long> userIdMap) {
        Long userId = userIdMap.get(personId);
        if (Objects.isNull(userId)) {
            // 无对应用户时使用人员id
            return personId;
        }

        return userId;
    }

    /**
     * Builds one column: the role checkbox keyed cbox_<id>_<role> and titled with the role name,
     * then a fixed 80px inner flex that centers the head image and name.
     */
    private FlexPanelAp getSingleAskPanel(Long person, String imageKey, String personName, String role, String cboxName, String pageId) {
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder("askflex" + person)
                .setWrap(false)
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setShrink(0)
                .setGrow(0)
                .setMarginRight("20px")
                .setBorderRight("30px")
                .build();
        // 添加复选框
        FieldAp checkBox = customCheckBoxAp(PREFIX_CBOX + "_" + person + "_" + role, cboxName);
        panelAp.getItems().add(checkBox);

        // 为了实现居中，先添个flex
        FlexPanelAp personFlex = new HRFlexPanelAp.Builder("fleximagename" + person)
                .setShrink(0)
                .setGrow(0)
                .setWidth("80px")
                .setJustifyContent("center")
                .build();
        panelAp.getItems().add(personFlex);
        ImageAp imageAp = newHeadImage("imgask" + person, imageKey, false).build();
        personFlex.getItems().add(imageAp);

        LabelAp name = new HRLabelAp.Builder("lblask" + person)
                .setName(personName)
                .setMarginTop("4px")
                .setForeColor("#212121")
                .setShrink(0).setGrow(0).setWidth(new LocaleString("80px"))
                .setTextAlign("center").build();
        personFlex.getItems().add(name);

        // Reads cache_hassend, so the has-sent panel has to be built first; the label key matches
        // the one afterBindData hides.
        List<Long> hasSends = getListTypeCache(CACHE_KEY_HASSEND, pageId);
        if (hasSends.contains(person)) {
            LabelAp repeatLbl = buildRepeatLabel(PREFIX_REPEATASKLBL  + person);
            personFlex.getItems().add(repeatLbl);
        }

        return panelAp;
    }

    /**
     * 复选框标签
     */
    private FieldAp customCheckBoxAp(String apKey, String name) {
        // Builds the checkbox field metadata. Its key, id and field name all equal apKey, which
        // ties it to the boolean property of the same name.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setName(new LocaleString(name));
        fieldAp.setKey(apKey);
        // Value changes raise update events on the form.
        fieldAp.setFireUpdEvt(true);
        fieldAp.setAutoWrap(false);
        fieldAp.setAutoTextWrap(false);
        fieldAp.setGrow(0);
        fieldAp.setShrink(0);
        fieldAp.setShowTitle(true);
        fieldAp.setHeight(new LocaleString("auto"));
        fieldAp.setWidth(new LocaleString("auto"));
        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setId(apKey);
        checkBoxField.setKey(apKey);
        checkBoxField.setShowStyle(2);
        checkBoxField.setDefValue(true);//默认勾选
        checkBoxField.setFieldName(apKey);
        fieldAp.setField(checkBoxField);
        // Sets vertical margins of 15px and no left or right margin.
        Style style = new Style();
        Margin margin = new Margin();
        String marginLen = "0px";
        margin.setTop("15px");
        margin.setBottom("15px");
        margin.setLeft(marginLen);
        margin.setRight(marginLen);
        style.setMargin(margin);
        fieldAp.setStyle(style);
        return fieldAp;
    }


    /**
     * The add button always comes first, followed by one removable head per info map in list
     * order; with an empty list only the add button is built.
     */
    public FlexPanelAp getAddFlex(List<Map<String, Object>> returnData, String pageId, boolean isSameTemplete) {
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(FLEX_ADD)
                .setWrap(true)
                .setDirection("row")
                .setJustifyContent("default")
                .setAlignContent("default")
                .setAlignItems("default")
                .setShrink(1)
                .setGrow(1)
                .build();

        FlexPanelAp addFlex = getSingleAddPanel("fleximage", true,
                ResManager.loadKDString("添加", "RegAskAndExamSingleCommon_4", "hr-hdm-formplugin"), IMAGE_KEY);
        panelAp.getItems().add(addFlex);

        int size = returnData.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> personMap = returnData.get(i);
            String personName = (String) personMap.get("personName");
            String head = (String) personMap.get("headsculpture");
            Object person = personMap.get("person");
            FlexPanelAp flex = getSingleAddPanel(person + "", false, personName, head);
            // A repeat label needs both conditions: the person is in cache_hassend and
            // isSameTemplete is true.
            List<Long> hasSends = getListTypeCache(CACHE_KEY_HASSEND, pageId);
            if (hasSends.contains(person) && isSameTemplete) {
                LabelAp repeatlbl = buildRepeatLabel("repeatlbl" + person);
                flex.getItems().add(repeatlbl);
            }
            panelAp.getItems().add(flex);
        }
        return panelAp;
    }

    /**
     * A gray, centered label, 80px wide to match the name labels. The caller supplies the key, so
     * ask-person and added-person labels get different keys.
     */
    private LabelAp buildRepeatLabel(String key) {
        LabelAp repeatlbl = new HRLabelAp.Builder(key)
                .setName(ResManager.loadKDString("（重复发送）", "RegAskAndExamSingleCommon_3", "hr-hdm-formplugin"))
                .setMarginTop("2px")
                .setShrink(0).setGrow(0)
                .setForeColor("#999999")
                .setWidth(new LocaleString("80px"))
                .setTextAlign("center")
                .build();
        return repeatlbl;
    }

    /**
     * For the add button, head is the icon path and the image key is exactly headimage, the key
     * onGetControl wires. Otherwise a custom image keyed headimage<flexKey> is used, and
     * customEvent parses that suffix as the person id.
     */
    private FlexPanelAp getSingleAddPanel(String flexKey, boolean isAdd, String personName, String head) {
        FlexPanelAp singlePanel = new HRFlexPanelAp.Builder("flex" + flexKey)
                .setWrap(false)
                .setDirection("column")
                .setJustifyContent("default")
                .setAlignItems("center")
                .setShrink(0)
                .setGrow(0)
                .setMarginBottom("12px")
                .setMarginRight("8px")
                .build();
        if (isAdd) {
            ImageAp imageAp = newaddImage(IMAGE_HEAD, head, true);
            singlePanel.getItems().add(imageAp);
        } else {
            CustomImageAp imageAp = addHeadImageAp("headimage" + flexKey, head);
            singlePanel.getItems().add(imageAp.getCustomControlAp());
        }
        LabelAp name = newLable("lbl" + flexKey, personName, "80px", "4px");
        singlePanel.getItems().add(name);
        return singlePanel;
    }

    /**
     * Head images of added people are 38px and use the path as given, unlike newHeadImage, which
     * expands the key to a full URL.
     */
    private CustomImageAp addHeadImageAp(String imageId, String imageKey) {
        CustomImageAp imageAp = new CustomImageAp();
        imageAp.setId(imageId);
        imageAp.setKey(imageId);
        imageAp.setWidth(new LocaleString("38px"));
        imageAp.setHeight(new LocaleString("38px"));
        // 设置图片值
        imageAp.setPath(imageKey);
        // 设置删除样式
        imageAp.setDelStyle("1");
        return imageAp;
    }

    private LabelAp newLable(String flexKey, String personName, String width,
            String marginTop) {
        LabelAp name = new HRLabelAp.Builder(flexKey)
                .setName(personName)
                .setMarginTop(marginTop)
                .setShrink(0).setGrow(0).setWidth(new LocaleString(width))
                .setTextAlign("center").build();
        return name;
    }

    /**
     * Falls back to the default person picture when imageKey is null or empty; otherwise it
     * converts the stored key to a full URL. It returns the builder, so callers call build
     * themselves.
     */
    private HRImageAp.Builder newHeadImage(String flexKey, String imageKey, boolean isClick) {
        String headsculpture = "/images/pc/emotion/default_person_82_82.png";
        if (StringUtils.isNotEmpty(imageKey)) {
            headsculpture = HRImageUrlUtil.getImageFullUrl(imageKey);
        }
        return new HRImageAp.Builder(flexKey)
                .setWidth("40px")
                .setHeight("40px")
                .setImageKey(headsculpture)
                .setGrow(0)
                .setShrink(0)
                .setRadius("50%")
                .setClickable(isClick);
    }


    /**
     * Builds the same 38px round image used for the add button, with imageKey used as is.
     */
    private ImageAp newaddImage(String flexKey, String imageKey, boolean isClick) {
        ImageAp imageAp = new HRImageAp.Builder(flexKey)
                .setWidth("38px")
                .setHeight("38px")
                .setImageKey(imageKey)
                .setGrow(0)
                .setShrink(0)
                .setRadius("50%")
                .setClickable(isClick)
                .build();
        return imageAp;
    }

    /**
     * Serializes the value to JSON and stores it under cacheKey in the cache of pageId; on
     * IOException the error is logged and the previous value stays.
     */
    public void putPageCache(String pageId, String cacheKey, Object object) {
        try {
            IPageCache pageCache = new PageCache(pageId);
            pageCache.put(cacheKey, HRJSONUtils.toString(object));
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * Returns an empty list when the key is missing or empty, or when parsing throws IOException,
     * so callers can iterate without null checks; each element is read as Long.
     */
    public List<Long> getListTypeCache(String cacheKey, String pageId) {
        List<Long> list = new ArrayList<>();
        try {
            IPageCache pageCache = new PageCache(pageId);
            String result = pageCache.get(cacheKey);
            if (StringUtils.isNotEmpty(result)) {
                list = HRJSONUtils.cast(result, List.class, Long.class);
            }
        } catch (IOException e) {
            logger.error(e);
        }
        return list;
    }

    /**
     * Unlike getListTypeCache this method has no empty check, and it returns null when the cast
     * throws IOException.
     */
    public Map<Long, String> getMapTypeCache(String cacheKey, String pageId) {
        Map<Long, String> result = null;
        try {
            IPageCache pageCache = new PageCache(pageId);
            result = HRJSONUtils.cast(pageCache.get(cacheKey), Map.class, Long.class,String.class);
        } catch (IOException e) {
            logger.error(e);
        }
        return result;
    }

    /**
     * Parses the user id that getAskPersonFlex stored under cache_self; Long.valueOf throws
     * NumberFormatException when nothing was stored.
     */
    public Long getSelfUserId(IFormView view) {
        return Long.valueOf(view.getPageCache().get(CACHE_KEY_SELF));
    }

    /**
     * The existing checkbox of the employee (D), a tutor (B) or a leader (A), keyed as in
     * registDynamicProps.
     */
    public String getRoleCheckBoxKey(Long userId, Long self, List<Long> tutors) {
        // Self takes precedence, then tutors, and any other id is treated as a superior. For
        // example, userId 8 with self 5 and tutors [8] gives cbox_8_B.
        return PREFIX_CBOX + "_" + userId + "_" + (userId.equals(self) ? "D" : tutors.contains(userId) ? "B" : "A");
    }

    /**
     * Reads the added-people info maps and returns null when the cast throws IOException.
     */
    public List<Map<String, Object>> getNowAllInfoCache(String pageId) {
        List<Map<String, Object>> list = null;
        try {
            IPageCache pageCache = new PageCache(pageId);
            list = HRJSONUtils.cast(pageCache.get(CACHE_KEY_NOWALLINFOS), List.class);
        } catch (IOException e) {
            logger.error(e);
        }
        return list;
    }

}
