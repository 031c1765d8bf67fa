/*
 * Edit page for an evaluation template where the user builds exam areas, and the exam items inside
 * each area, on a dynamically built panel. The working state lives in the page cache rather than
 * in the entry rows. afterBindData turns the saved entry rows into a cached list of area maps,
 * each holding its item maps. Clicks and picker selections then edit that cached list and the
 * cached id lists, and each change rebuilds all or part of the panel from it. Before save the
 * cached list is written back into entry rows. After a successful save the panel is rebuilt and
 * other templates lose their default flag.
 */
package kd.hr.hdm.formplugin.reg.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.formplugin.reg.web.exam.RegTestModelDynamicView;

/**
 * 考评模板编辑页面
 *
 */
public class RegTestModelEdit extends HRDataBaseEdit implements ClickListener {

    /**
     * 保存
     */
    private static final String BTN_SAVE = "save";
    /**
     * 预览
     */
    private static final String BAR_PREVIEW = "bar_preview";
    /**
     * id
     */
    private static final String FIELD_ID = "id";
    /**
     * 考评模板名称
     */
    private static final String FIELD_NAME = "name";
    /**
     * 编号
     */
    private static final String FIELD_NUMBER = "number";
    /**
     * 是否默认
     */
    private static final String FIELD_ISDEFAULT = "isdefault";
    /**
     * 考评项
     */
    private static final String FIELD_BASEDATAEXAMITEM = "basedataexamitem";
    /**
     * 考评区域
     */
    private static final String FIELD_BASEDATAEXAMTYPE = "basedataexamtype";
    /**
     * 考评项分录
     */
    private static final String FIELD_ENTRYENTITY = "entryentity";
    /**
     * 考评区域
     */
    private static final String FIELD_REGEXAMTYPE = "regexamtype";
    /**
     * 考评项
     */
    private static final String FIELD_REGEXAMITEM = "regexamitem";
    /**
     * 考评项的分组
     */
    private static final String FIELD_GROUP = "group";
    /**
     * 考评模板单据
     */
    private static final String HDM_REGTESTMODEL = "hdm_regtestmodel";
    /**
     * 预览页
     */
    private static final String HDM_TESTMODELPREVIEW = "hdm_testmodelpreview";
    /**
     * 考评区域添加容器
     */
    private static final String FLEX_ADDTYPE = "flexaddtype";
    /**
     * 考评模板动态panel 页面挂载点
     */
    private static final String FLEX_REGTESTPANEL = "flexregtestpanel";
    /**
     * 考评项列表动态panel 挂载点
     */
    private static final String FLEX_EXAMITEMLIST = "flexexamitemlist";
    /**
     * 题目列表项的动态panel ,包含了考评项名称,星星评分容器
     */
    private static final String FLEX_LISTITEM = "flexlistitem";
    /**
     * 考评区域标题的动态panel（包含区域名称标签和操作项动态panel）
     */
    private static final String FLEX_EXAMTYPE = "flexexamtype";
    /**
     * 考评区域动态panel容器,包含测验框和区域移动操作容器
     */
    private static final String FLEX_ITEMCONTAINER = "flexitemcontainer";
    /**
     * 测验框动态panel（包含了区域指标 和 题目容器），不含操作框
     */
    private static final String FLEX_TESTITEM = "flextestitem";
    /**
     * 考评区域移动操作动态panel
     */
    private static final String FLEX_MOVETESTITEM = "flexmovetestitem";
    /**
     * 显示在右侧的操作cell的容器
     */
    private static final String FLEX_OPERATEITEM = "flexoperateitem";
    /**
     * 添加题目容器，只包含了 添加题目标签
     */
    private static final String FLEX_ADDITEM = "flexadditem";
    /**
     * 考评项panel:包含了题目编号,题目列表项
     */
    private static final String FLEX_EXAMITEM = "flexexamitem";
    /**
     * lbl 前缀的说明 该区域还是动态label
     */
    /**
     * 题号标签
     */
    private static final String LBL_ITEMNUMBER = "lblitemnumber";
    /**
     * 题目标签
     */
    private static final String LBL_EXAMITEM = "lblexamitem";
    /**
     * 上移标签
     */
    private static final String LBL_MOVEUP = "lblmoveup";
    /**
     * 下移标签
     */
    private static final String LBL_MOVEDOWN = "lblmovedown";
    /**
     * 考评标签
     */
    private static final String LBL_ADDTYPE = "lbladdtype";
    /**
     * 添加题目
     */
    private static final String LBL_ADDITEM = "lbladditem";
    /**
     * 删除标签
     */
    private static final String LBL_DELETEITEM = "lbldeleteitem";
    /**
     * 测试类型名称标签
     */
    private static final String LBL_EXAMTYPE = "lblexamtype";
    /**
     * 考评区域 动态容器
     */
    private static final String VECTOR_ADDTYPE = "vecaddtype";
    /**
     * 置顶
     */
    private static final String VECTOR_SETTOP = "vecsettop";
    /**
     * 上移
     */
    private static final String VECTOR_MOVEUP = "vecmoveup";
    /**
     * 下移
     */
    private static final String VECTOR_MOVEDOWN = "vecmovebottom";
    /**
     * 置底
     */
    private static final String VECTOR_SETBOTTOM = "vecsetbottom";
    /**
     * 删除考评区域
     */
    private static final String VECTOR_DELTYPE = "vecdeltype";
    /**
     * 添加题目
     */
    private static final String VECTOR_ADDITEM = "vectoradditem";
    /**
     * 添加 考评区域
     */
    private static final String KEY_ADDTYPE = "addtype";

    /**
     * 记录最后选中的考评区域id 和题目id 的map 缓存，key值为 条目的key ,value 为id
     */
    private static final String CACHE_LASTTYPEITEMIDMAP = "lasttypeitemidmap";
    /**
     * 最后选中的考评区域id
     */
    private static final String CACHE_LASTSELECTTYPEID = "lastselecttypeid";
    /**
     * 当前的考评区域列表,存储的为map,map的key使用全局变量码来获取 ：
     * MAPKEY_EXAMTYPEID(考评区域id) 和 MAPKEY_EXAMITEMLIST( 该考评区域下的考评项集合)
     */
    private static final String CACHE_EXAMTYPELIST = "examtypelist";
    /**
     * 当前的考评区域id 列表，主要是为了方便筛选出重复id
     */
    private static final String CACHE_EXAMTYPEIDLIST = "examtypeidlist";
    /**
     * 当前考评项id 列表
     */
    private static final String CACHE_EXAMITEMIDLIST = "examitemidlist";
    /**
     * 最后选中的考评项id
     */
    private static final String CACHE_LASTSELECTITEMID = "lastselectitemid";
    /**
     * 缓存map中的 key ，考评区域id
     */
    private static final String MAPKEY_EXAMTYPEID = "examtypeid";
    /**
     * 缓存map中的key , 考评项列表
     */
    private static final String MAPKEY_EXAMITEMLIST = "examitemlist";
    /**
     * 缓存map中的 key ，考评项id
     */
    private static final String MAPKEY_EXAMITEMID = "examitemid";
    /**
     * 缓存map中的 key ,考评区域名称
     */
    private static final String MAPKEY_EXAMTYPENAME = "examtypename";
    /**
     * 缓存map中的 key ，考评项名称
     */
    private static final String MAPKEY_EXAMITEMNAME = "examitemname";
    /**
     * 匹配的正则表达式
     */
    private static final String REGEX_S = "s";
    /**
     * 背景色
     */
    private static final String COLOR_F3F3F5 = "#f3f3f5";
    /**
     * 字体色
     */
    private static final String COLOR_999999 = "#999999";
    /**
     * 边框色
     */
    private static final String COLOR_EEEEEE = "#eeeeee";
    /**
     * 字体色
     */
    private static final String COLOR_666666 = "#666666";
    /**
     * 蓝色背景色
     */
    private static final String COLOR_F3F8FF = "#f3f8ff";
    /**
     * 蓝色
     */
    private static final String COLOR_5582F3 = "#5582F3";
    /**
     * 红色
     */
    private static final String COLOR_FF3737 = "#FF3737";
    /**
     * 最后一次保存是否失败（key）
     */
    private static final String KEY_SAVEFAIL = "savefail";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Any operate key that contains "save" triggers the sync, so every save variant whose key
        // includes that text is covered, not only the plain save.
        if (operateKey.contains(BTN_SAVE)) {
            // Panel edits only touch the page cache, so the entry rows are rebuilt from it before
            // the platform saves. This call may cancel the save when no item is configured.
            setValueToEntryEntity(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the save branch records an outcome. click() reads KEY_SAVEFAIL and ignores further
        // panel clicks once it holds false.
        if (operateKey.contains(BTN_SAVE)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            // Any error or validation message counts as a failed save. The flag is set to true and
            // the method returns, so the default flags and the panel stay as they were and the
            // user can keep editing.
            if (allErrorOrValidateInfo.size() != 0) {
                pageCache.put(KEY_SAVEFAIL, Boolean.TRUE);
                return;
            } else {
                pageCache.put(KEY_SAVEFAIL, Boolean.FALSE);
            }

            // 当前模板为默认时，取消其他模板的默认标记
            checkIsDefalutAndUpdate();

            // 重新生成动态panel
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // The lists built here are not put into the page cache. createTestItemPanelAp reads
            // area names and items from the cache, which still holds the list that
            // setValueToEntryEntity just saved.
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(FIELD_ENTRYENTITY);
            List<Map<String, Object>> examTypeList = new ArrayList<>();
            List<Map<String, Object>> examItemList = new ArrayList<>();
            List<String> examTypeIdList = new ArrayList<>();
            List<String> examItemIdList = new ArrayList<>();
            // 将考评项实体字段转换成list<集合>类型
            this.wrapExamTypeList(entryEntity, examTypeList, examItemList, examTypeIdList, examItemIdList);

            // The whole mount point is replaced, and every area is drawn unselected.
            FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
            this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        } else if (StringUtils.equals("preview", operateKey)) {
            // Preview runs only when the platform reports the operation successful.
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // 如果不成功 则不展示预览
            if (!operationResult.isSuccess()) {
                return;
            }

            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            // The preview form receives the cached area list, or an empty list when nothing was
            // cached, as the custom parameter named by CACHE_EXAMTYPELIST.
            List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST, List.class);
            if (examTypeList == null) {
                examTypeList = new ArrayList<>();
            }
            //页面数据到自定义参数
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(HDM_TESTMODELPREVIEW);
            // The preview opens in a new main tab, so the edit page and its cache stay as they
            // are.
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam(CACHE_EXAMTYPELIST, examTypeList);
            this.getView().showForm(showParameter);


        }

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // In view status the three static add-area controls get no listener, so adding areas
        // cannot start. Dynamic controls get their listeners in onGetControl whatever the status.
        if (!HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            //添加监听+ 考评区域标签、 + 考评类型 、 添加考评项容器
            this.addClickListeners(FLEX_ADDTYPE, VECTOR_ADDTYPE, LBL_ADDTYPE);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 根据考评区域id 判断点击创建出的控件
        Control control = (Control) evt.getSource();
        // Dynamic control keys are a fixed prefix followed by an area id, or for list items by
        // area id, "s" and item id. The key alone therefore identifies both the action and its
        // target.
        String key = control.getKey();


        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // View status ignores every click, including clicks on dynamic controls, which
        // onGetControl registers regardless of status.
        if (HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            return;
        }
        // 保存成功后不再响应后续点击操作,取不到缓存时不拦截
        String flag = this.getPageCache().get(KEY_SAVEFAIL);
        // afterDoOperation writes this flag. "false" means the last save succeeded and stops all
        // panel editing. "true" keeps editing open for corrections. A blank value, before any
        // save, is not treated as success.
        if (StringUtils.isNotBlank(flag) && !Boolean.parseBoolean(flag)) {
            return;
        }


        // Branches are matched with contains, in this order. The three static add-area controls
        // registered in registerListener all contain KEY_ADDTYPE, so one branch serves them.
        if (key.contains(LBL_ADDITEM) || key.contains(VECTOR_ADDITEM)) {
            //添加题目:
            addExamItem(key);
        } else if (key.contains(KEY_ADDTYPE)) {
            // 添加考评类型
            addExamType();
        } else if (key.contains(LBL_DELETEITEM)) {
            // 删除考评项
            deleteExamItem(key);
        } else if (key.contains(FLEX_LISTITEM)) {
            // 选中考评项
            selectExamItem(key);
        } else if (key.contains(FLEX_EXAMTYPE)) {
            // 选中考评区域
            selectExamType(key);
        } else if (key.contains(LBL_MOVEUP)) {
            // 上移选中的考评项
            moveUpExamItem(key);
        } else if (key.contains(LBL_MOVEDOWN)) {
            // 下移选中的考评项
            moveDownExamItem(key);
        } else if (key.contains(VECTOR_SETTOP)) {
            // 考评区域顶置
            setTopExamType(key);
        } else if (key.contains(VECTOR_MOVEUP)) {
            // 考评区域上移
            moveUpExamType(key);
        } else if (key.contains(VECTOR_MOVEDOWN)) {
            // 考评区域下移
            moveDownExamType(key);
        } else if (key.contains(VECTOR_SETBOTTOM)) {
            // 考评区域置底
            setBottomExamType(key);
        } else if (key.contains(VECTOR_DELTYPE)) {
            // 删除考评区域
            String msg = ResManager.loadKDString("是否删除当前区域，将会同时删除区域内所有题目？", "RegTestModelEdit_0",
                    "hr-hdm-formplugin");
            // Deleting an area asks for confirmation first. The clicked key doubles as the
            // callback id, and confirmCallBack reads the area id back from it.
            this.getView().showConfirm(msg, MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener(key, this));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        PropertyChangedArgs e = propertyChangedArgs;
        String name = e.getProperty().getName();
        // Only the two multi-basedata picker fields and the default flag are handled. The picker
        // fields act as choosers whose selection is copied into the page cache, not kept as field
        // values.
        switch (name) {
            case FIELD_BASEDATAEXAMTYPE:
                processExamType(e);
                break;
            case FIELD_BASEDATAEXAMITEM:
                processExamItem(e);
                break;
            case FIELD_ISDEFAULT:
                // Only a change to checked shows a warning. Clearing the other defaults waits
                // until a successful save, in checkIsDefalutAndUpdate.
                Boolean isdefault =
                        (Boolean) getModel().getValue(FIELD_ISDEFAULT);
                // 勾选默认时,提示已存在的默认模板
                if (isdefault) {
                    showMessgeOfDefault();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示是否默认考评模板校验信息
     */
    private void showMessgeOfDefault() {
        // 默认考评模板后续弹窗提醒
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HDM_REGTESTMODEL);
        // 过滤条件
        QFilter isdefaultFilter =
                new QFilter(FIELD_ISDEFAULT, "=", Boolean.TRUE);
        // Excluding the current primary key keeps this page's own record from being reported when
        // it is already stored as default.
        QFilter idFilter =
                new QFilter(FIELD_ID, "!=", getModel().getDataEntity().getPkValue());
        QFilter[] filters = new QFilter[] {isdefaultFilter, idFilter};
        // 查询字段
        String select = "id,isdefault,number";
        // 查询操作
        DynamicObject[] objects =
                serviceHelper.query(select, filters);
        // When several other templates are default, only the first returned number appears in the
        // tip.
        if (objects != null && objects.length > 0) {
            String number = objects[0].getString(FIELD_NUMBER);
            this.getView().showTipNotification(ResManager.loadKDString(
                    "默认考评模板：%s已存在，成功保存后更换为当前考评模板作为默认方案",
                    "RegTestModelEdit_6", "hr-hdm-formplugin", number));
        }
    }

    /**
     * 处理考评项选择事件
     *
     * @param e
     */
    private void processExamItem(PropertyChangedArgs e) {
        // 考评项数据(直接拿模型里面的数据，因为没有其他操作，之后会进行添加到面板)
        Object value = getModel().getValue(FIELD_BASEDATAEXAMITEM);
        // Null is the cleared state that addExamItem sets before opening the picker; it adds
        // nothing.
        if (value == null) {
            return;
        }
        // The first change-set entry holds the new selection. In each row, the element at index 1
        // is the referenced exam item object.
        DynamicObjectCollection examItemCollection = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        if (examItemCollection == null || examItemCollection.size() == 0) {
            return;
        }
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // 当前的所有区域
        List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST, List.class);
        // Without a cached area list there is no area to attach items to, so the selection is
        // dropped.
        if (examTypeList == null) {
            return;
        }
        // 缓存中当前的所有考评项id
        List<String> examItemIdList = pageCache.get(CACHE_EXAMITEMIDLIST, List.class);
        if (examItemIdList == null) {
            examItemIdList = new ArrayList<>(examItemCollection.size());
        }
        // The first item of this selection becomes the selected item, so the refreshed panel
        // highlights it.
        Long currentItemId = null;
        // 本次添加的考评项列表
        List<Map<String, Object>> examItemList = new ArrayList<>(examItemCollection.size());
        // Every picked id is appended to the cached id list. addExamItem later turns that list
        // into a not-in filter, so an item already on the template is not offered again in any
        // area.
        for (DynamicObject dynamicObject : examItemCollection) {
            DynamicObject examItemObject = (DynamicObject) dynamicObject.get(1);
            // 获取考评项id
            Long examItemId = (Long) examItemObject.get(FIELD_ID);
            // 记录本次添加的第一个考评项id
            if (currentItemId == null) {
                currentItemId = examItemId;
            }
            // 缓存中考评项id一直添加 ，判断重复时使用
            examItemIdList.add(examItemId.toString());

            // 获取考评项名称
            String examItemName = examItemObject.getString(FIELD_NAME);
            // 缓存map
            Map<String, Object> examItemMap = new HashMap(2);
            // 缓存考评项id和名称
            examItemMap.put(MAPKEY_EXAMITEMID, examItemId);
            examItemMap.put(MAPKEY_EXAMITEMNAME, examItemName);

            examItemList.add(examItemMap);
        }
        // 存储上次选中的考评类型id 和考评项id(判断缓存中有没有),如果存在的话,取出来,之后要更新
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            lastTypeItemIdMap = new HashMap<>(2);
        }
        // 上次选中的考评类型id
        Object lstSelectTId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long currentTypeId = null;
        if (lstSelectTId != null) {
            currentTypeId = Long.valueOf(lstSelectTId.toString());
        }
        // Items are appended to the area recorded as last selected. addExamItem sets that area to
        // the clicked one just before opening the picker.
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            // 当前考评区域等于上一次选中的考评区域，那么将该区域下的考评项添加到集合
            if (HRObjectUtils.equals(currentTypeId, typeId)) {
                List<Map<String, Object>> itemList = (List<Map<String, Object>>) typeMap.get(MAPKEY_EXAMITEMLIST);
                // 可能刚添加的考评区域 还没有考评项，所以创建一个新的list
                if (itemList == null) {
                    itemList = new ArrayList<>();
                }
                itemList.addAll(examItemList);
                typeMap.put(MAPKEY_EXAMITEMLIST, itemList);
                break;
            }
        }
        //  更新缓存
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);
        pageCache.put(CACHE_EXAMITEMIDLIST, examItemIdList);
        // 记录最后选中的考评区域id 以及 考评项id
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, currentTypeId);
        lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID, currentItemId);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
        // 刷新考评项面板并选中本次添加的第一个考评项
        updateItemPanelSelected(currentTypeId, currentItemId);
    }


    /**
     * 处理考评区域选择事件
     *
     * @param e
     */
    private void processExamType(PropertyChangedArgs e) {
        // 考评区域数据(直接拿模型里面的数据，因为没有其他操作，之后会进行添加到面板)
        Object value = getModel().getValue(FIELD_BASEDATAEXAMTYPE);
        // Null is the cleared state that addExamType and addExamItem set before opening a picker;
        // it adds nothing.
        if (value == null) {
            return;
        }
        // As for items, element 1 of each selected row is the referenced area object.
        DynamicObjectCollection examTypeCollection = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        if (examTypeCollection == null || examTypeCollection.size() == 0) {
            return;
        }
        // 将本次选择的再次缓存
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<String> examTypeIdList = pageCache.get(CACHE_EXAMTYPEIDLIST, List.class);
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        Long currentTypeId = null;
        // If either cached list is missing, both start fresh, which keeps the two lists aligned.
        if (examTypeIdList == null || examTypeList == null) {
            examTypeList = new ArrayList<>();
            examTypeIdList = new ArrayList<>();
        }
        if (lastTypeItemIdMap == null) {
            lastTypeItemIdMap = new HashMap<>(2);
        }
        // Each picked area is appended as a map with its id and name but no item list. The first
        // one picked becomes the selected area.
        for (DynamicObject dynamicObject : examTypeCollection) {
            DynamicObject examTypeObject = (DynamicObject) dynamicObject.get(1);
            // 考评区域id
            Long examTypeId = examTypeObject.getLong(FIELD_ID);
            Map<String, Object> typeMap = new HashMap(2);
            typeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
            // 考评区域名称
            typeMap.put(MAPKEY_EXAMTYPENAME, examTypeObject.getString(FIELD_NAME));
            examTypeList.add(typeMap);
            // 将考评区域id 缓存起来
            examTypeIdList.add(examTypeObject.get(FIELD_ID).toString());
            if (currentTypeId == null) {
                currentTypeId = examTypeId;
            }
        }
        // 当前考评区域个数
        if (examTypeIdList.size() > 20) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("考评模板区域不能超过20个，无法添加新的区域", "RegTestModelEdit_7", "hr-hdm-formplugin"));
            return;
        }
        // A new area selection clears the selected item. Item move and delete then report no
        // selection until an item is clicked.
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, currentTypeId);
        lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID, null);

        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
        // The cache is written before the rebuild because createTestItemPanelAp looks each area up
        // in the cached list.
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);
        pageCache.put(CACHE_EXAMTYPEIDLIST, examTypeIdList);

        // 创建动态层
        FlexPanelAp examPanelAp = createExamDynamicPanel(examTypeList);
        // 刷新页面
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());

        // After the full rebuild draws everything unselected, the first new area is repainted as
        // selected, which shows its operation labels.
        updateTypePanelSelected(currentTypeId);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only edit and view statuses load existing entry rows into the cache. For a new record
        // the cache starts empty and fills as areas are picked.
        if (HRObjectUtils.equals(status, OperationStatus.EDIT) || HRObjectUtils.equals(status, OperationStatus.VIEW)) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(FIELD_ENTRYENTITY);
            // A template with no rows leaves the cache untouched and the mount point as designed.
            if (entryEntity == null || entryEntity.size() == 0) {
                return;
            }
            // 重新生成动态panel
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            List<Map<String, Object>> examTypeList = new ArrayList<>();
            List<Map<String, Object>> examItemList = new ArrayList<>();
            List<String> examTypeIdList = new ArrayList<>();
            List<String> examItemIdList = new ArrayList<>();

            // 将考评项实体字段转换成list<集合>类型
            this.wrapExamTypeList(entryEntity, examTypeList, examItemList, examTypeIdList, examItemIdList);

            // 缓存pageCache中数据
            pageCache.put(CACHE_EXAMTYPELIST, examTypeList);
            pageCache.put(CACHE_EXAMTYPEIDLIST, examTypeIdList);
            pageCache.put(CACHE_EXAMITEMIDLIST, examItemIdList);
            // 创建 动态Panel
            FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
            this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        }

    }

    /**
     * 将考评项实体类型的 数据转换成 列表集合类型
     *
     * @param entryEntity 从单据中获取的考评项实体
     * @param examTypeList 需要组成的考评类型列表集合（添加考评项）
     * @param examItemList 考评项列表集合（添加考评项）
     * @param examTypeIdList 考评类型列表集合
     * @param examItemIdList 考评项id 列表集合
     */
    private void wrapExamTypeList(DynamicObjectCollection entryEntity, List<Map<String, Object>> examTypeList,
        List<Map<String, Object>> examItemList, List<String> examTypeIdList, List<String> examItemIdList) {

        // Groups entry rows into area maps by comparing each row's area id with the previous
        // row's, so only adjacent rows share a map. Rows (A,1),(A,2),(B,3) yield
        // [{A,[1,2]},{B,[3]}], area ids [A,B] and item ids [1,2,3]. An empty collection adds
        // nothing to any list.
        int size = entryEntity.size();
        Long lastTypeId = 0L;
        Map<String, Object> examTypeMap = new HashMap(8);
        for (int i = 0; i < size; i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            DynamicObject regExamType = (DynamicObject) dynamicObject.get(FIELD_REGEXAMTYPE);
            DynamicObject regExamItem = (DynamicObject) dynamicObject.get(FIELD_REGEXAMITEM);
            // 获取考评区域中的 考评类型id 和考评项id
            Long examTypeId = (Long) regExamType.get(FIELD_ID);
            String examTypeName = regExamType.getLocaleString(FIELD_NAME).getLocaleValue();
            Long examItemId = (Long) regExamItem.get(FIELD_ID);
            String examItemName = regExamItem.getLocaleString(FIELD_NAME).getLocaleValue();
            // 将考评项id 缓存到集合中
            examItemIdList.add(examItemId.toString());

            // 针对第一个进行特殊处理
            if (i == 0) {
                // The first row seeds the open area, so it is not treated as a change of area.
                lastTypeId = examTypeId;
                examTypeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                examTypeMap.put(MAPKEY_EXAMTYPENAME, examTypeName);
            }
            // 考评区域id 不同生成新的 考评区域map
            if (!HRObjectUtils.equals(lastTypeId, examTypeId)) {
                // On a change of area, the finished item list is attached to the previous area
                // before a new list starts. Later groups use fresh lists, so the caller's
                // examItemList receives only the first group's items.
                examTypeMap.put(MAPKEY_EXAMITEMLIST, examItemList);
                // 将上一个考评区域放到缓存中（之所以延后，是为了最后一个能被执行完）
                examTypeList.add(examTypeMap);
                examTypeIdList.add(lastTypeId.toString());

                // 实例化下一个集合
                examItemList = new ArrayList<>();

                examTypeMap = new HashMap(8);
                examTypeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                examTypeMap.put(MAPKEY_EXAMTYPENAME, examTypeName);
            }
            lastTypeId = examTypeId;
            Map<String, Object> examItemMap = new HashMap(8);
            examItemMap.put(MAPKEY_EXAMITEMID, examItemId);
            examItemMap.put(MAPKEY_EXAMITEMNAME, examItemName);
            examItemList.add(examItemMap);

            // 如果到最后一个了 ，也要添加
            if (i == (size - 1)) {
                // The last row closes the open area, because no later row triggers the
                // change-of-area branch. With a single row, both this branch and the first-row
                // branch run.
                examTypeMap.put(MAPKEY_EXAMITEMLIST, examItemList);
                examTypeList.add(examTypeMap);
                examTypeIdList.add(examTypeId.toString());
            }

        }

    }

    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);

        String key = onGetControlArgs.getKey();
        // Dynamically built controls are supplied here by key. Operation labels become clickable
        // Labels, and list items, area titles and area move/add/delete parts become clickable
        // Containers. The added listener routes their clicks to click().
        if (key.contains(LBL_ADDITEM) || key.contains(LBL_DELETEITEM) || key.contains(LBL_MOVEUP)
            || key.contains(LBL_MOVEDOWN)) {
            // 创建label，动态生成的控件需要手动创建，通过key判断新动态创建的控件具体是哪一个
            Label addItemLabel = new Label();
            addItemLabel.setKey(key);
            addItemLabel.setView(this.getView());
            addItemLabel.addClickListener(this);
            onGetControlArgs.setControl(addItemLabel);
        } else if (key.contains(FLEX_LISTITEM) || key.contains(FLEX_EXAMTYPE) || key.contains(VECTOR_SETTOP)
            || key.contains(VECTOR_MOVEUP) || key.contains(VECTOR_MOVEDOWN) || key.contains(VECTOR_SETBOTTOM)
            || key.contains(VECTOR_DELTYPE) || key.contains(VECTOR_ADDITEM)) {
            // 创建容器
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            onGetControlArgs.setControl(container);
        }
    }

    /**
     * 确认回调：删除考评区域
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 回调是选择是，则删除考评区域,无论哪一个区域点击删除后都会进入此方法，所以需要callbackId进行判断
        if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes) && callBackId.contains(VECTOR_DELTYPE)) {
            deleteExamType(callBackId);
        }

    }

    /**
     * 删除考评区域方法
     *
     * @param key 根据点击的区域找到区域里面的考评项 将缓存中的考评项删除
     */
    private void deleteExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The area id is the key text after the prefix; "vecdeltype12" gives 12.
        Long examTypeId = Long.valueOf(key.substring(VECTOR_DELTYPE.length()));
        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<String> examTypeIdList = pageCache.get(CACHE_EXAMTYPEIDLIST, List.class);
        List<String> examItemIdList = pageCache.get(CACHE_EXAMITEMIDLIST, List.class);
        // currentIndex starts at 0 and is set to the matching position. The area's item ids are
        // removed from the cached id list, so those items can be picked again in other areas.
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                currentIndex = i;
                List<Map<String, Object>> examItemList = (List<Map<String, Object>>) typeMap.get(MAPKEY_EXAMITEMLIST);
                if (examItemList == null || examItemList.size() == 0) {
                    break;
                }
                for (Map<String, Object> itemMap : examItemList) {
                    Object itemId = itemMap.get(MAPKEY_EXAMITEMID);
                    if (itemId != null) {
                        examItemIdList.remove(itemId.toString());
                    }
                }
                break;
            }
        }
        // 删除考评区域
        examTypeList.remove(currentIndex);
        // 删除考评区域id 缓存
        examTypeIdList.remove(examTypeId.toString());

        // All three cache entries are written before the rebuild, since createTestItemPanelAp
        // reads the area list from the cache.
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);
        pageCache.put(CACHE_EXAMTYPEIDLIST, examTypeIdList);
        pageCache.put(CACHE_EXAMITEMIDLIST, examItemIdList);

        // 创建动态panel
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        // 刷新页面
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());

        updateTypePanelSelected(examTypeId);
    }

    /**
     * 考评区域 置底
     *
     * @param key
     */
    private void setBottomExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Moves the area to the end of the list. Removing index i shortens the list by one, so
        // adding at size - 1 appends; with 4 areas and index 1, the area ends at index 3.
        Long examTypeId = Long.valueOf(key.substring(VECTOR_SETBOTTOM.length()));
        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                currentIndex = i;
                break;
            }
        }
        // 如果是最后一个 则无需置底
        if (currentIndex == (size - 1)) {
            return;
        }

        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        examTypeList.add(size - 1, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);

        // 重新创建 动态panel
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        // 刷新页面
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());

        // After the full rebuild, the moved area is repainted with the selected look.
        updateTypePanelSelected(examTypeId);
    }

    /**
     * 考评区域 下移方法
     *
     * @param key
     */
    private void moveDownExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Swaps the area with the next one. For [A,B,C] and B, removing index 1 and inserting at 2
        // gives [A,C,B].
        Long examTypeId = Long.valueOf(key.substring(VECTOR_MOVEDOWN.length()));
        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                currentIndex = i;
                break;
            }
        }
        // 如果是最后一个 则无法下移
        if (currentIndex == (size - 1)) {
            return;
        }

        // 向下移动一位
        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        examTypeList.add(currentIndex + 1, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);

        // 重新创建 动态panel
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        // 刷新页面
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());

        updateTypePanelSelected(examTypeId);
    }

    /**
     * 考评区域 上移方法
     *
     * @param key vecmoveupxxxxx
     */
    private void moveUpExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The key text after "vecmoveup" is the area id.
        Long examTypeId = Long.valueOf(key.substring(VECTOR_MOVEUP.length()));
        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                currentIndex = i;
                break;
            }
        }
        // 如果是第一个 则无法上移
        if (currentIndex == 0) {
            return;
        }

        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        // Removing index i and inserting at i - 1 swaps the area with the previous one; [A,B,C]
        // with C gives [A,C,B].
        examTypeList.add(currentIndex - 1, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);

        // 重新创建 动态panel
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        // 刷新页面
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());

        updateTypePanelSelected(examTypeId);
    }

    /**
     * 设置考评区域移到最上方
     *
     * @param key vecsettopxxxxxx
     */
    private void setTopExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Long examTypeId = Long.valueOf(key.substring(VECTOR_SETTOP.length()));
        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                currentIndex = i;
                break;
            }
        }
        // 如果是第一个 则无需置顶
        if (currentIndex == 0) {
            return;
        }

        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        // Inserting at 0 shifts every earlier area down one place; [A,B,C] with C gives [C,A,B].
        examTypeList.add(0, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);

        // 重新创建 动态panel
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        // 刷新页面
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());

        // 置顶后选中该区域
        updateTypePanelSelected(examTypeId);

    }

    /**
     * 下移考评项
     *
     * @param key lblmovedownxxxxx
     */
    private void moveDownExamItem(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Item moves act on the selection map, not on the key. The key only names the area whose
        // label was clicked, and that area must equal the last selected area.
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            showMsgOfNoSelectItem();
            return;
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long currentTypeId = null;
        if (tId != null) {
            currentTypeId = Long.valueOf(tId.toString());
        }
        Object iId = lastTypeItemIdMap.get(CACHE_LASTSELECTITEMID);
        Long currentItemId = null;
        if (iId != null) {
            currentItemId = Long.valueOf(iId.toString());
        }

        // 判断当前点击的考评区域是否 上次选中的考评区域，不是的话 需要提示该区域无选中项
        Long examTypeId = Long.valueOf(key.substring(LBL_MOVEDOWN.length()));
        if (!HRObjectUtils.equals(examTypeId, currentTypeId)) {
            showMsgOfNoSelectItem();
            return;
        }

        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<Map<String, Object>> examItemList = null;
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(currentTypeId, typeId)) {
                examItemList = (List<Map<String, Object>>) typeMap.get(MAPKEY_EXAMITEMLIST);
                break;
            }
        }
        // No item list, an empty list or no selected item all mean there is nothing to move.
        if (examItemList == null || examItemList.size() == 0 || currentItemId == null) {
            showMsgOfNoSelectItem();
            return;
        }
        // Finds the selected item's position. [1,2,3] with 2 selected becomes [1,3,2] after moving
        // down.
        int currentIndex = 0;
        int size = examItemList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> itemMap = examItemList.get(i);
            Object id = itemMap.get(MAPKEY_EXAMITEMID);
            Long itemId = null;
            if (id != null) {
                itemId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(itemId, currentItemId)) {
                currentIndex = i;
                break;
            }
        }

        // 已经是最后一个考评项的话就无法下移
        if (currentIndex == (size - 1)) {
            return;
        }

        Map<String, Object> typeMap = examItemList.remove(currentIndex);
        examItemList.add(currentIndex + 1, typeMap);
        // The area list is put back so the new order is kept. The selected item keeps its id and
        // is highlighted at its new place.
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);

        updateItemPanelSelected(currentTypeId, currentItemId);
    }

    /**
     * 上移考评项
     *
     * @param key lblmoveupxxxxx
     */
    private void moveUpExamItem(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The checks are the same as in moveDownExamItem: a selection map must exist, the clicked
        // area must equal the selected area, and an item in that area's list must be selected.
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            showMsgOfNoSelectItem();
            return;
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long currentTypeId = null;
        if (tId != null) {
            currentTypeId = Long.valueOf(tId.toString());
        }
        Object iId = lastTypeItemIdMap.get(CACHE_LASTSELECTITEMID);
        Long currentItemId = null;
        if (iId != null) {
            currentItemId = Long.valueOf(iId.toString());
        }

        // 判断当前点击的考评区域是否 上次选中的考评区域，不是的话 需要提示该区域无选中项
        Long examTypeId = Long.valueOf(key.substring(LBL_MOVEUP.length()));
        if (!HRObjectUtils.equals(examTypeId, currentTypeId)) {
            showMsgOfNoSelectItem();
            return;
        }

        List<Map<String, Object>> examTypeList =
            pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<Map<String, Object>> examItemList = null;
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(currentTypeId, typeId)) {
                examItemList = (List<Map<String, Object>>) typeMap.get(MAPKEY_EXAMITEMLIST);
                break;
            }
        }
        if (examItemList == null || examItemList.size() == 0 || currentItemId == null) {
            showMsgOfNoSelectItem();
            return;
        }
        int currentIndex = 0;
        int size = examItemList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> itemMap = examItemList.get(i);
            Object id = itemMap.get(MAPKEY_EXAMITEMID);
            Long itemId = null;
            if (id != null) {
                itemId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(itemId, currentItemId)) {
                currentIndex = i;
                break;
            }
        }

        // 已经是第一个考评项的话就无法上移
        if (currentIndex == 0) {
            return;
        }

        // Removing index i and inserting at i - 1 moves the item up; [1,2,3] with 3 selected
        // becomes [1,3,2].
        Map<String, Object> currentMap = examItemList.remove(currentIndex);
        examItemList.add(currentIndex - 1, currentMap);
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);

        updateItemPanelSelected(currentTypeId, currentItemId);
    }

    /**
     * 显示没有选中目标的方法
     *
     */
    private void showMsgOfNoSelectItem() {
        // Item actions show this whenever no item in the clicked area is selected.
        this.getView().showMessage(
            ResManager.loadKDString("请先选择需要操作的题目", "RegTestModelEdit_1", "hr-hdm-formplugin"));
    }

    /**
     * 添加考评区域
     *
     */
    private void addExamType() {
        // 根据绑定字段获取对应基础资料控件
        MulBasedataEdit examTypeF7 = this.getControl(FIELD_BASEDATAEXAMTYPE);
        // 清空原有数据(实体数据会和缓存数据冲突)
        getModel().setValue(FIELD_BASEDATAEXAMTYPE, null);
        // 考评区域类型，并且需要被排除掉的考评类型id
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // 转换成Long
        List<String> examTypeIdList = pageCache.get(CACHE_EXAMTYPEIDLIST, List.class);
        // Area ids are cached as strings and converted to Longs for the filter. With none cached,
        // the list is empty.
        examTypeIdList = examTypeIdList == null ? new
            ArrayList<String>() : examTypeIdList;
        List<Long> examTypeIds =
            examTypeIdList.stream().map(examTypeId -> Long.valueOf(examTypeId)).collect(Collectors.toList());
        // 设置过滤不等与 区域id
        QFilter qFilter =
            new QFilter(FIELD_ID, "not in", examTypeIds);
        // The not-in filter hides areas already on the template from the picker. Once the user
        // picks, the field change reaches processExamType.
        examTypeF7.setQFilter(qFilter);
        // 模拟点击展开下选项
        examTypeF7.click();
    }

    /**
     * 选择考评区域
     *
     * @param key
     */
    private void selectExamType(String key) {
        // 将考评区域面板表示为最新选中的考评区域 flexexamtypexxxxx
        Long examTypeId = Long.valueOf(key.substring(FLEX_EXAMTYPE.length()));
        // The id after FLEX_EXAMTYPE becomes the selected area; "flexexamtype12" selects area 12.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            // 初始化
            lastTypeItemIdMap = new HashMap(8);
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long lastTypeId = null;
        if (tId != null) {
            lastTypeId = Long.valueOf(tId.toString());
        }
        // 每次使用都把上一次缓存删除
        lastTypeItemIdMap.clear();
        // Clearing the map first drops any selected item. Selecting an area, even the same one
        // again, leaves no item selected for move or delete.
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, examTypeId);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
        // 选中的考评区域与上次不同时 切换选中background 和 主题颜色
        if (!HRObjectUtils.equals(examTypeId, lastTypeId)) {
            // Only a change of area repaints the two area containers: the old one with the plain
            // look, the new one with the selected look.
            updateTypePanelUnSelected(lastTypeId);
            updateTypePanelSelected(examTypeId);
        }
    }

    /**
     * 选中考评项事件
     *
     * @param key flexlistitemxxxxxsxxxxx
     */
    private void selectExamItem(String key) {
        // 缓存中存入 考评区域id 和 考评项id 并且表现选中
        String[] ids = key.substring(FLEX_LISTITEM.length()).split(REGEX_S);
        // List item keys are FLEX_LISTITEM, area id, "s", item id, as built in
        // createExamItemListPanelAp. "flexlistitem12s34" leaves "12s34", which splits into area 12
        // and item 34.
        Long typeId = Long.valueOf(ids[0]);
        Long itemId = Long.valueOf(ids[1]);

        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            // 初始化
            lastTypeItemIdMap = new HashMap(8);
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long lastTypeId = null;
        if (tId != null) {
            lastTypeId = Long.valueOf(tId.toString());
        }
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, typeId);
        lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID, itemId);
        // Both ids are stored, so later move and delete actions know which area and which item are
        // selected.
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
        // 点击的考评项所在区域与上次选中的考评区域不同时 切换选中background 和 主题颜色
        if (!HRObjectUtils.equals(typeId, lastTypeId)) {
            updateTypePanelUnSelected(lastTypeId);
            updateTypePanelSelected(typeId);
        }
        // 选中考评项 刷新面板
        updateItemPanelSelected(typeId, itemId);
    }

    /**
     * 删除考评项的方法
     *
     * @param key lbldeleteitemxxxxxx
     */
    private void deleteExamItem(String key) {
        // 删除缓存中的考评项id和在面板中的数据
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Deletes the selected item, not one named by the key. The key only gives the area whose
        // delete label was clicked.
        List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST,
            List.class);
        if (examTypeList == null) {
            showMsgOfNoSelectItem();
            return;
        }
        List<String> examItemIdList = pageCache.get(CACHE_EXAMITEMIDLIST, List.class);
        if (examItemIdList == null) {
            showMsgOfNoSelectItem();
            return;
        }
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        // A missing selection map returns without a message, unlike the other missing-state cases.
        if (lastTypeItemIdMap == null) {
            return;
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        if (tId == null) {
            showMsgOfNoSelectItem();
            return;
        }
        Long lastTypeId = Long.valueOf(tId.toString());
        Object iId = lastTypeItemIdMap.get(CACHE_LASTSELECTITEMID);
        if (iId == null) {
            showMsgOfNoSelectItem();
            return;
        }
        Long lastItemId = Long.valueOf(iId.toString());

        Long examTypeId = Long.valueOf(key.substring(LBL_DELETEITEM.length()));
        // The clicked area must be the selected one, so one area's delete label cannot remove an
        // item selected in another area.
        if (!HRObjectUtils.equals(examTypeId, lastTypeId)) {
            showMsgOfNoSelectItem();
            return;
        }

        // 删除缓存中的考评项
        examItemIdList.remove(lastItemId.toString());

        // Before this, the id was removed from the cached id list so the item can be picked again.
        // The area stays selected while the selected item is cleared.
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, lastTypeId);
        // 删除后清空选中的考评项
        lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID, null);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);

        List<Map<String, Object>> newExamItemList = null;
        boolean isDeleteItem = false;
        // In the matching area, the first map with the selected id is removed and the loop stops.
        for (Map<String, Object> examTypeMap : examTypeList) {
            Object id = examTypeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(typeId, examTypeId)) {
                List<Map<String, Object>> examItemList = (List<Map<String, Object>>)examTypeMap.get(MAPKEY_EXAMITEMLIST);
                if (examItemList == null) {
                    return;
                }
                for (Iterator<Map<String, Object>> itemIterator = examItemList.iterator(); itemIterator.hasNext();) {
                    Map<String, Object> examItemMap = itemIterator.next();
                    Object eiId = examItemMap.get(MAPKEY_EXAMITEMID);
                    Long itemId = null;
                    if (eiId != null) {
                        itemId = Long.valueOf(eiId.toString());
                    }
                    if (HRObjectUtils.equals(lastItemId, itemId)) {
                        itemIterator.remove();
                        newExamItemList = examItemList;
                        isDeleteItem = true;
                        break;
                    }
                }
            }
            if (isDeleteItem) {
                break;
            }
        }
        // 重新生成考评项面板
        if (newExamItemList == null) {
            newExamItemList = new ArrayList<>();
        }
        pageCache.put(CACHE_EXAMTYPELIST, examTypeList);
        pageCache.put(CACHE_EXAMITEMIDLIST, examItemIdList);
        // Only that area's item-list container is rebuilt, keyed FLEX_EXAMITEMLIST plus the area
        // id, with no item highlighted.
        FlexPanelAp examItemPanelAp = this.createExamItemListPanelAp(newExamItemList, examTypeId, null, false);
        this.getView().updateControlMetadata(FLEX_EXAMITEMLIST + examTypeId, examItemPanelAp.createControl());

    }

    /**
     * 点击添加题目事件
     *
     * @param key
     */
    private void addExamItem(String key) {
        MulBasedataEdit examItemF7 = this.getControl(FIELD_BASEDATAEXAMITEM);
        // 判断点击当前题目类型和当前选中的题目类型
        Long examTypeId = null;
        // Both the add-item container and its label carry the area id after their prefix; the
        // container prefix is checked first.
        if (key.contains(VECTOR_ADDITEM)) {
            examTypeId = Long.valueOf(key.substring(VECTOR_ADDITEM.length()));
        } else if (key.contains(LBL_ADDITEM)) {
            examTypeId = Long.valueOf(key.substring(LBL_ADDITEM.length()));
        }
        // 存储上次选中的考评类型id 和考评项id(设为最新选中点击的考评区域id)
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> lastTypeItemIdMap = pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            // 初始化
            lastTypeItemIdMap = new HashMap(8);
        }
        Object id = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long lastTypeId = null;
        if (id != null) {
            lastTypeId = Long.valueOf(id.toString());
        }
        // Clicking add on an area other than the selected one moves the highlight first. The area
        // that will receive the picked items is then the one shown as selected.
        if (!HRObjectUtils.equals(examTypeId, lastTypeId)) {
            // 点击的区域与上次选中的考评区域不同则切换选中状态
            updateTypePanelUnSelected(lastTypeId);
            updateTypePanelSelected(examTypeId);
        }
        // The clicked area becomes the selected area that processExamItem appends to. The selected
        // item id already in the map is left as it was.
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, examTypeId);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);

        // 清空 考评类型控件 的 选中值
        this.getModel().setValue(FIELD_BASEDATAEXAMTYPE, null);
        // 清空 考评项控件的 选中值
        this.getModel().setValue(FIELD_BASEDATAEXAMITEM, null);

        // 已经选择的考评项id
        List<String> examItemIdList = pageCache.get(CACHE_EXAMITEMIDLIST, List.class);
        // Both picker fields were cleared just above, so the next pick is a fresh change;
        // processExamItem and processExamType ignore the cleared state.
        examItemIdList = examItemIdList == null ? new ArrayList<>() : examItemIdList;
        // 转换Long类型
        List<Long> examItemIds = examItemIdList.stream().map(examItemId -> Long.valueOf(examItemId))
            .collect(Collectors.toList());
        // 设置过滤，指标的分组等于当前 区域id,指标id 不在已选择的id中
        QFilter qFilter =
            new QFilter(FIELD_GROUP, "=", examTypeId);
        qFilter.and(new QFilter(FIELD_ID, "not in", examItemIds));
        examItemF7.setQFilter(qFilter);
        // 模拟点击展开下选项
        examItemF7.click();

    }

    /**
     * 当前模板为默认时，取消其他考评模板的默认标记
     */
    private void checkIsDefalutAndUpdate() {
        // Called only after a successful save. When this template is default, every other template
        // is loaded, found by a different number rather than by id, and set to not default in one
        // save. The query does not filter on isdefault, so templates already not default are saved
        // too.
        Boolean isdefault =
            (Boolean) getModel().getValue(FIELD_ISDEFAULT);
        String number = (String) getModel().getValue(FIELD_NUMBER);
        if (!isdefault) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HDM_REGTESTMODEL);
        QFilter numFilter =
            new QFilter(FIELD_NUMBER, "!=", number);
        QFilter[] filters = new QFilter[] {numFilter};
        // 查询字段
        String select = "id,isdefault";
        // 查询操作
        DynamicObject[] objects =
            serviceHelper.query(select, filters);
        for (DynamicObject object : objects) {
            object.set(FIELD_ISDEFAULT, Boolean.FALSE);
        }
        // 保存默认标记
        serviceHelper.save(objects);
    }

    /**
     * 将缓存中的数据整理后存储到考评项实体中
     *
     * @param args
     */
    private void setValueToEntryEntity(BeforeDoOperationEventArgs args) {
        // The entry collection is cleared and fully rebuilt from the cache on every save, so the
        // cache, not the existing rows, decides what is saved.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        IDataModel model = getModel();
        List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST, List.class);

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(FIELD_ENTRYENTITY);
        // 清空实体
        entryEntity.clear();

        // 判断缓存中取到的考评区域是否为空
        if (examTypeList == null || examTypeList.size() == 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("该考评模板下至少需要1行考评题目，请继续配置", "RegTestModelEdit_8", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }

        // Areas without items are skipped and produce no rows, so an empty area does not return
        // after reload. The save is cancelled only when every area is empty; area A with no items
        // and area B with item 3 save a single row (B,3).
        boolean noItems = true;
        for (Map<String, Object> examTypeMap : examTypeList) {

            List<Map<String, Object>> examItemList = (List<Map<String, Object>>) examTypeMap.get(MAPKEY_EXAMITEMLIST);

            if (examItemList == null || examItemList.size() == 0) {
                continue;
            }

            Object tId = examTypeMap.get(MAPKEY_EXAMTYPEID);
            Long examTypeId = null;
            if (tId != null) {
                examTypeId = Long.valueOf(tId.toString());
            }
            noItems = false;

            for (Map<String, Object> examItemMap : examItemList) {
                Object iId = examItemMap.get(MAPKEY_EXAMITEMID);
                Long examItemId = null;
                if (iId != null) {
                    examItemId = Long.valueOf(iId.toString());
                }
                // Rows are created area by area in cache order. wrapExamTypeList relies on that
                // adjacency to regroup them.
                int index = model.createNewEntryRow(FIELD_ENTRYENTITY);
                model.setValue(FIELD_REGEXAMTYPE, examTypeId, index);
                model.setValue(FIELD_REGEXAMITEM, examItemId, index);
            }
        }

        if (noItems) {
            this.getView().showTipNotification(
                ResManager.loadKDString("该考评模板下至少需要1行考评题目，请继续配置", "RegTestModelEdit_8", "hr-hdm-formplugin"));
            args.setCancel(true);
        }

    }

    // 动态创建panel
    /**
     * 创建考评模板中动态创建视图panel
     *
     * @param examTypeList 缓存map中存储的 考评区域id 和 考评项集合
     * @return 返回动态panel，主要到 panel 里面大部分还是动态容器
     */
    private FlexPanelAp createExamDynamicPanel(List<Map<String, Object>> examTypeList) {
        // Builds a column with one area container per cached map, in list order. The
        // FLEX_REGTESTPANEL key lets updateControlMetadata replace the mount point. Every area is
        // drawn unselected.
        FlexPanelAp examPanelAp = new FlexPanelAp();
        examPanelAp.setWrap(false);
        // 设置容器ID
        examPanelAp.setKey(FLEX_REGTESTPANEL);
        examPanelAp.setDirection("column");
        examPanelAp.setAlignItems("stretch");
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> examTypeMap = examTypeList.get(i);
            Object id = examTypeMap.get(MAPKEY_EXAMTYPEID);
            Long examTypeId = null;
            if (id != null) {
                examTypeId = Long.valueOf(id.toString());
            }

            // 测验框动态panel （包含了区域指标的title和 题目容器）每个都有唯一的id
            FlexPanelAp testItemAp = createTestItemPanelAp(examTypeId, false);
            // createTestItemPanelAp looks up names and items in the page cache by id, not in
            // examTypeList, so the matching list must already be cached.
            examPanelAp.getItems().add(testItemAp);
        }

        return examPanelAp;
    }

    /**
     * 根据考评区域的id 和 是否被选中 创建 动态的Panel
     *
     * @param examTypeId 测验框动态panel（包含了区域指标和题目容器）每个都有唯一的id
     * @return 返回考评制定范围的动态panel
     */
    private FlexPanelAp createTestItemPanelAp(Long examTypeId, boolean isSelected) {
        // Builds one area's container: a test frame holding the title bar (name label plus
        // operation cell) and the item list, with the move-operation panel beside it. Selection
        // changes the colours and shows the operation labels.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST, List.class);
        // With no cached list, an empty placeholder panel is returned.
        if (examTypeList == null) {
            FlexPanelAp panelAp = new FlexPanelAp();
            panelAp.setKey("nothingpanel");
            return panelAp;
        }
        List<Map<String, Object>> examItemList = null;
        String examTypeName = "";
        // An id not found in the cache leaves the name empty and the area without items.
        for (Map<String, Object> typeMap : examTypeList) {
            Object tId = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (tId != null) {
                typeId = Long.valueOf(tId.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                examItemList = (List<Map<String, Object>>) typeMap.get(MAPKEY_EXAMITEMLIST);
                examTypeName = (String) typeMap.get(MAPKEY_EXAMTYPENAME);
                break;
            }
        }
        // Unselected areas use grey tones. Selected ones use the light blue title background, with
        // blue for the frame and the operation text.
        String testItemBgColor = COLOR_F3F3F5;
        String operateBgColor = COLOR_999999;
        String testBgColor = COLOR_EEEEEE;
        if (isSelected) {
            testItemBgColor = COLOR_F3F8FF;
            operateBgColor = COLOR_5582F3;
            testBgColor = COLOR_5582F3;
        }
        RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
        // 每个考评类型的最外层容器
        FlexPanelAp itemContainerAp = dynamicView.customItemContainerAp(FLEX_ITEMCONTAINER + examTypeId);
        // 测验框动态panel （包含了区域指标的title和 题目容器）
        FlexPanelAp testItemAp = dynamicView.customTestItemAp(FLEX_TESTITEM + examTypeId, testBgColor);
        // 区域指标的title
        FlexPanelAp examTypePanelAp = dynamicView.customExamTypePanelAp(FLEX_EXAMTYPE + examTypeId, testItemBgColor);
        // 区域标题
        LabelAp examTypeLabelAp = dynamicView.customExamTypeLabelAp(LBL_EXAMTYPE + examTypeId, examTypeName);
        examTypePanelAp.getItems().add(examTypeLabelAp);
        // 右侧操作按钮
        FlexPanelAp operateItemPanel = this.createOperateItemPanel(examTypeId, operateBgColor, isSelected);
        examTypePanelAp.getItems().add(operateItemPanel);
        testItemAp.getItems().add(examTypePanelAp);
        // 题目容器
        FlexPanelAp examItemPanelAp = new FlexPanelAp();
        examItemPanelAp.setWrap(false);
        examItemPanelAp.setKey(FLEX_EXAMITEMLIST + examTypeId);
        // 该区域下有考评项时生成考评项列表
        if (examItemList != null && examItemList.size() != 0) {
            examItemPanelAp = this.createExamItemListPanelAp(examItemList, examTypeId, null, false);
        }
        testItemAp.getItems().add(examItemPanelAp);
        itemContainerAp.getItems().add(testItemAp);

        // 区域移动操作
        FlexPanelAp moveOperatePanelAp = dynamicView.customMoveTestItemAp(FLEX_MOVETESTITEM + examTypeId, examTypeId,
            isSelected);
        itemContainerAp.getItems().add(moveOperatePanelAp);

        return itemContainerAp;
    }

    /**
     * 创建右侧操作框面板
     *
     * @param examTypeId 根据唯一id,重新定义label的id 的名称
     * @param isSelected 是否被选中
     * @return 将组件组合返回
     */
    private FlexPanelAp createOperateItemPanel(Long examTypeId, String color, boolean isSelected) {
        // All four labels are keyed by prefix plus area id, which click() and onGetControl match
        // by prefix. They are built every time but added only for the selected area, so unselected
        // areas show an empty operation cell.
        RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
        // 显示在右侧的操作cell的容器
        FlexPanelAp operateItemAp = dynamicView.customOperateItemAp(FLEX_OPERATEITEM + examTypeId);
        // 添加题目容器，只包含了 添加题目标签
        FlexPanelAp addItemPanelAp = dynamicView.customAddItemPanelAp(FLEX_ADDITEM + examTypeId);
        // 添加题目标签
        LabelAp addItemLabelAp = dynamicView.customOperateLabelAp(LBL_ADDITEM + examTypeId, "32px",
            ResManager.loadKDString("添加题目", "RegTestModelEdit_2", "hr-hdm-formplugin"), color);
        addItemPanelAp.getItems().add(addItemLabelAp);

        // 上移标签
        LabelAp moveUpLabelAp = dynamicView.customOperateLabelAp(LBL_MOVEUP + examTypeId, "34px",
            ResManager.loadKDString("上移", "RegTestModelEdit_3", "hr-hdm-formplugin"), color);
        // 下移标签
        LabelAp moveDownLabelAp = dynamicView.customOperateLabelAp(LBL_MOVEDOWN + examTypeId, "32px",
            ResManager.loadKDString("下移", "RegTestModelEdit_4", "hr-hdm-formplugin"), color);
        // 删除标签
        LabelAp deleteItemLabelAp = dynamicView.customOperateLabelAp(LBL_DELETEITEM + examTypeId, "30px",
            ResManager.loadKDString("删除", "RegTestModelEdit_5", "hr-hdm-formplugin"), color);

        // 未被选中时不显示操作标签
        if (!isSelected) {
            return operateItemAp;
        }
        operateItemAp.getItems().add(addItemPanelAp);
        operateItemAp.getItems().add(moveUpLabelAp);
        operateItemAp.getItems().add(moveDownLabelAp);
        operateItemAp.getItems().add(deleteItemLabelAp);

        return operateItemAp;
    }

    /**
     * 创建考评项列表
     *
     * @param examItemList 需要生成的考评项列表
     * @param examTypeId 考评项所在的考评区域
     * @param itemId 选中的考评项id
     * @param isItemFocus 是否被选中
     * @return 生成的考评项panel
     */
    private FlexPanelAp createExamItemListPanelAp(List<Map<String, Object>> examItemList, Long examTypeId, Long itemId,
        boolean isItemFocus) {
        RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
        // 题目容器
        FlexPanelAp examItemListPanelAp = dynamicView.customExamItemListPanelAp(FLEX_EXAMITEMLIST + examTypeId);
        // Null gives an empty container under the same key, so a missing list still replaces the
        // area's old list.
        if (examItemList == null) {
            return examItemListPanelAp;
        }
        int itemSize = examItemList.size();
        // 循环遍历生成考评项
        for (int j = 0; j < itemSize; j++) {
            Map<String, Object> examItemMap = examItemList.get(j);
            Object iId = examItemMap.get(MAPKEY_EXAMITEMID);
            Long examItemId = null;
            if (iId != null) {
                examItemId = Long.valueOf(iId.toString());
            }
            String examItemName = (String) examItemMap.get(MAPKEY_EXAMITEMNAME);

            // 默认没有被选中的颜色
            String numberColor = COLOR_666666;
            String borderColor = COLOR_EEEEEE;
            // Only the item matching itemId gets a blue border, and only when isItemFocus is true.
            // The number colour is the same for every item.
            if (itemId != null && HRObjectUtils.equals(itemId, examItemId) && isItemFocus) {
                // 被选中时颜色
                borderColor = COLOR_5582F3;
            }

            FlexPanelAp examItemPanelAp = dynamicView.customExamItemPanelAp(FLEX_EXAMITEM + examItemId);

            // 题号不足两位时补0
            String numPrefix = "0";
            // Numbers are 1-based and padded to two digits: index 0 shows "01" and index 9 shows
            // "10".
            if (j + 1 > 9) {
                numPrefix = "";
            }
            LabelAp itemNumLabelAp = dynamicView.customItemNumberAp(LBL_ITEMNUMBER + examItemId,
                numPrefix + (j + 1), numberColor);
            // 列表项的能再次被点击的容器
            FlexPanelAp listItemPanelAp = dynamicView.customListItemAp(FLEX_LISTITEM + examTypeId + REGEX_S + examItemId,
                borderColor);
            // The clickable list-item key built just above joins the area id and item id with
            // REGEX_S; selectExamItem splits it to recover both.
            LabelAp examItemLabelAp = dynamicView.customExamItemLabelAp(LBL_EXAMITEM + examItemId, examItemName);
            FlexPanelAp evaluateStarAp = dynamicView.customEvaluateStarAp(examItemId, false, false, 0);
            listItemPanelAp.getItems().add(examItemLabelAp);
            listItemPanelAp.getItems().add(evaluateStarAp);
            // 添加到容器中
            examItemPanelAp.getItems().add(itemNumLabelAp);
            examItemPanelAp.getItems().add(listItemPanelAp);
            examItemListPanelAp.getItems().add(examItemPanelAp);
        }

        return examItemListPanelAp;

    }

    /**
     * 更新考评区域边框为未选中
     *
     * @param typeId 考评区域id
     */
    private void updateTypePanelUnSelected(Long typeId) {
        // Rebuilds one area's container from the cache and replaces the control keyed
        // FLEX_ITEMCONTAINER plus the id, the same key createTestItemPanelAp gives it. The item
        // list is drawn without a highlight.
        FlexPanelAp currentTestItemPanelAp = this.createTestItemPanelAp(typeId, false);
        this.getView().updateControlMetadata(FLEX_ITEMCONTAINER + typeId, currentTestItemPanelAp.createControl());
    }

    /**
     * 更新考评区域边框为已选中
     *
     * @param typeId 考评区域id
     */
    private void updateTypePanelSelected(Long typeId) {
        // Same replacement with the selected look, which brings back the operation labels. Any
        // item highlight in that area is dropped because the list is rebuilt unfocused.
        FlexPanelAp currentTestItemPanelAp = this.createTestItemPanelAp(typeId, true);
        this.getView().updateControlMetadata(FLEX_ITEMCONTAINER + typeId, currentTestItemPanelAp.createControl());
    }

    /**
     * 更新考评项为已选中
     *
     * @param typeId 考评区域id
     * @param itemId 考评项id
     */
    private void updateItemPanelSelected(Long typeId, Long itemId) {
        // 查询当前选中考评项的list
        List<Map<String, Object>> examItemList = getExamTtemListByTypeId(typeId);
        // Rebuilds only the area's item list, with the given item highlighted. A null list from
        // getExamTtemListByTypeId gives an empty container.
        FlexPanelAp examItemPanelAp = this.createExamItemListPanelAp(examItemList, typeId, itemId, true);
        this.getView().updateControlMetadata(FLEX_EXAMITEMLIST + typeId, examItemPanelAp.createControl());
    }

    /**
     * 根据考评区域id获取考评项list
     * 
     * @param examTypeId 考评区域id
     * @return 考评项list
     */
    private List<Map<String, Object>> getExamTtemListByTypeId(Long examTypeId) {
        // Returns the cached item list of the matching area. It returns null when nothing is
        // cached, no area matches, or the area has no items yet.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList = pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<Map<String, Object>> examItemList = null;
        if (examTypeList == null) {
            return null;
        }
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId, typeId)) {
                examItemList = (List<Map<String, Object>>) typeMap.get(MAPKEY_EXAMITEMLIST);
                break;
            }
        }
        return examItemList;
    }
}
