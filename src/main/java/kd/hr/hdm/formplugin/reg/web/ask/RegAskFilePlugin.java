/*
 * Builds the ask panel of an employee's regularization view. When control metadata loads, it
 * checks whether an ask result exists for the "employee" parameter and adds a hidden flex panel,
 * noaskflex or hasaskflex, built from that outcome. Before binding, it toggles the ended or
 * in-progress hints and the add button from the "regstatus" and "isQuit" parameters. If a result
 * exists, it embeds the details list in the "detailslist" container and copies the stored result
 * into the model.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;

public class RegAskFilePlugin extends HRDynamicFormBasePlugin {
    private static final String FLEX_NOASK = "noaskflex";
    private static final String FLEX_HASASK = "hasaskflex";
    private static final String FLEX_DETAILSLIST = "detailslist";
    private static final String LBL_NEW = "newlabel";
    private static final String BTN_ADD = "btn_add";
    private static final String BTN_UPDATEVIEW = "btn_updateview";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        Long bemployee = (Long) formShowParameter.getCustomParam("employee");
        boolean isExists = RegAskServiceHelper.RESULT_SERVICE_HELPER.isExists(new QFilter("bemployee", "=", bemployee));
        String flexName;
        if (isExists) {
            flexName = FLEX_NOASK;
        } else {
            flexName = FLEX_HASASK;
        }
        // The panel is built hidden, and only its "items" are sent, under the chosen panel's id,
        // as a custom control meta.
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true).build();
        Map<String, Object> paramsMap = new HashMap<>(16);
        paramsMap.put("id", flexName);
        paramsMap.put("items", panelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long bemployee = (Long) formShowParameter.getCustomParam("employee");
        String regStatus = (String)formShowParameter.getCustomParam("regstatus");
        String isQuit = (String)formShowParameter.getCustomParam("isQuit");
        //转正已结束或已离职时显示结束提示，隐藏进行中提示和新增按钮
        boolean regComplete = HRStringUtils.equals(regStatus,"1040") || HRStringUtils.equals(regStatus,"1050");
        boolean isQuitB = HRStringUtils.equals(isQuit,"true");
        boolean visible = regComplete || isQuitB;
        this.getView().setVisible(visible, new String[]{"flexendreg"});
        this.getView().setVisible(!visible, new String[]{"flexreging", "btn_add"});
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        // queryOne returns null when the employee has no ask result. In that case no list is
        // embedded and "result" is left as it is.
        DynamicObject resultObject = RegAskServiceHelper.RESULT_SERVICE_HELPER.queryOne("askresult", employeeFilter);
        if(resultObject != null){
            showDetailsList(resultObject.getLong("id"), visible);
        }
        // The dirty flag is captured before setValue. Loading the stored result then cannot leave
        // an unchanged form marked as modified, while a form that was already changed keeps its
        // flag.
        boolean isChanged = this.getModel().getDataChanged();
        if(resultObject != null) {
            String result = resultObject.getString("askresult");
            this.getModel().setValue("result", result);
        }
        if (!isChanged){
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Opens the card-template list inside the "detailslist" container and passes "resultId" and
     * "visible", the custom keys that RegAskDetailsList reads.
     */
    private void showDetailsList(long resultId, boolean visible) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(FLEX_DETAILSLIST);
        listShowParameter.setFormId("hbp_cardviewtpl");
        listShowParameter.setBillFormId("hdm_regaskdetailscard");
        listShowParameter.setHasRight(true);
        listShowParameter.setCustomParam("resultId", resultId);
        listShowParameter.setCustomParam("visible", visible);
        String customParamStr = (String)this.getView().getFormShowParameter().getCustomParam("billlistap");
        // When the opener's "billlistap" is "regApplyBill", the list's "visible" is forced to
        // TRUE, whatever the computed flag.
        if(!HRStringUtils.isEmpty(customParamStr)&&HRStringUtils.equals("regApplyBill",customParamStr)){
            listShowParameter.setCustomParam("visible", Boolean.TRUE);
        }
        this.getView().showForm(listShowParameter);
        // Hides ask or exam parts using the page id of the list shown on the line above.
        RegularBaseUtils.setAskOrExamHidden(this, listShowParameter.getPageId());
    }
}
