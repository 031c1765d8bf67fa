/*
 * Builds a read-only exam evaluation detail panel for the record whose id arrives as the
 * "detailsId" custom form parameter. While the control metadata loads, the record's entry rows are
 * grouped by exam type through RegExamCommon, and each group becomes a grey header strip followed
 * by a column of item rows. Each item row shows its name and a five-star rating. The create and
 * custom methods nest these panels and return the finished tree, which is serialized into the
 * event's items. Before data binding, the record's opinion, score and comment fields are read
 * again in a separate query and copied into the form model.
 */
package kd.hr.hdm.formplugin.reg.web.exam;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.reg.RegExamServiceHelper;

/**
 * 考评详情面板插件
 */
public class RegExamSocrePlugin extends HRDynamicFormBasePlugin {

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
		// detailsId must be a numeric string, because Long.valueOf throws on anything else,
		// including null.
		FormShowParameter formShowParameter = (FormShowParameter)e.getSource();
		String detailsId = (String) formShowParameter.getCustomParam("detailsId");
		//查询
		DynamicObject detailsObject = RegExamServiceHelper.DETAILS_SERVICE_HELPER
				.queryOne("entryentity.examtype,entryentity.examitem,entryentity.entryscore", Long.valueOf(detailsId));
		DynamicObjectCollection scoreObjects = detailsObject.getDynamicObjectCollection("entryentity");
		//解析分录数据
		List<Map<String, Object>> examTypeList = RegExamCommon.parseEntryEntityData(scoreObjects);
		//表格内容面板（包括星级）
		FlexPanelAp evaluatePanelAp = createExamEvaluatePanelAp(examTypeList);
		// 创建组装面板数据
		Map<String, Object> paramsMap = new HashMap<>(16);
		// The map pairs the root panel's key "flexevaluate" with the client-side items produced
		// from the whole panel tree.
		paramsMap.put("id", evaluatePanelAp.getKey());
		// 控件对应的前端Model
		paramsMap.put("items", evaluatePanelAp.createControl().get("items"));
		e.getItems().add(paramsMap);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		//查询
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String detailsId = (String)formShowParameter.getCustomParam("detailsId");
		// This is a second query for the same record, fetching only the header fields that the
		// form model binds.
		DynamicObject detailsObject =  RegExamServiceHelper.DETAILS_SERVICE_HELPER.queryOne("opinion,score,comment", Long.valueOf(detailsId));
		String opinion = detailsObject.getString("opinion");
		BigDecimal score = detailsObject.getBigDecimal("score");
		String comment = detailsObject.getString("comment");
		//设置基础数据
		this.getModel().setValue("opinion",opinion);
		this.getModel().setValue("score",score);
		this.getModel().setValue("comment",comment);
	}

	/** 按考评类型循环创建面板 */
	private FlexPanelAp createExamEvaluatePanelAp(List<Map<String, Object>> examTypeList) {
		FlexPanelAp examEvaluatePanel = new FlexPanelAp();
		examEvaluatePanel.setWrap(false);
		examEvaluatePanel.setKey("flexevaluate");
		// The index i is the only thing that keeps the header and container keys unique across
		// types, giving for example "panelexamitem0" and "itemcontainer0" for the first type.
		for (int i = 0; i < examTypeList.size(); i++) {
			Map<String, Object> examTypeMap = examTypeList.get(i);
			String examTypeId = String.valueOf(examTypeMap.get("examtypeid"));
			String examTypeName = String.valueOf(examTypeMap.get("examtypename"));
			List<Map<String, Object>> examItemList = (List<Map<String, Object>>) examTypeMap.get("examitemlist");
			// 拼接考评项panelAp
			FlexPanelAp examItemPanelAp = createExamTypeNamePanelAp("panelexamitem"+i, examTypeId, examTypeName);
			examEvaluatePanel.getItems().add(examItemPanelAp);
			// 拼接考评项panelAp(下面)
			FlexPanelAp examItemContainerPanelAp = createExamItemContainerPanelAp("itemcontainer"+i, examItemList);
			examEvaluatePanel.getItems().add(examItemContainerPanelAp);
		}
		return examEvaluatePanel;
	}

	private FlexPanelAp createExamTypeNamePanelAp(String apKey, String examTypeId, String examTypeName) {
		// The header is a 24px grey strip laid out as a row, with its label vertically centered.
		FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(0).setShrink(0).setWrap(false).setDirection("row")
				.setJustifyContent("flex-start").setAlignItems("center").setBackColor("#f5f5f5").setHeight("24px").build();
		// The label key joins the panel key and the type id, so "panelexamitem0" with type id 1001
		// gives "panelexamitem01001".
		LabelAp labelAp = new HRLabelAp.Builder(apKey + examTypeId).setGrow(0).setShrink(0).setName(examTypeName)
				.setFontSize(14).setForeColor("#212121").setMarginLeft("10px").build();
		labelAp.setFontWeight("bolder");
		flexPanelAp.getItems().add(labelAp);
		return flexPanelAp;
	}

	/**
	 * 拼接考评项面板，准备插入考评子项
	 * @return flexPanelAp
	 */
	private FlexPanelAp createExamItemContainerPanelAp(String apKey, List<Map<String, Object>> examItemList ) {
		// The container stacks item rows vertically, stretches each one to full width and indents
		// them 10px under their type header.
		FlexPanelAp examItemContainerPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(0).setShrink(0).setWrap(false).setDirection("column")
				.setJustifyContent("flex-start").setAlignItems("stretch").setMarginTop("12px").setPaddingLeft("10px").build();
		for(int j = 0; j < examItemList.size(); j++) {
			Map<String, Object> examItemMap = examItemList.get(j);
			// The id is read through toString before parsing, so it works whatever numeric type
			// the parsed map holds.
			Long examItemId =	Long.valueOf(examItemMap.get("examitemid").toString());
			String examItemName = (String) examItemMap.get("examitemname");
			Integer score = (Integer) examItemMap.get("examscore");
			// 拼接考评项子项panelAp
			FlexPanelAp evaluateItemPanelAp = createEvaluateItemPanelAp(apKey + "panelevaluateitem"+j);
			// 拼接考评项子项名称panelAp
			FlexPanelAp itemNamePanelAp = createExamItemNamePanelAp(apKey + "lblexamitemname"+j, examItemName);
			evaluateItemPanelAp.getItems().add(itemNamePanelAp);
			//考评等级
			if(score == null){
				score = 0;
			}
			FlexPanelAp starListPanelAp = createStarListPanelAp(score,examItemId);
			evaluateItemPanelAp.getItems().add(starListPanelAp);
			examItemContainerPanelAp.getItems().add(evaluateItemPanelAp);
		}
		return examItemContainerPanelAp;
	}

	/**
	 * 拼接考评子项名称panelAp
	 */
	private FlexPanelAp createExamItemNamePanelAp(String apKey, String examItemName) {
		// Grow 5 lets the name panel take up the spare row width, which pushes the star list (grow
		// 0) to the right edge.
		FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(5).setShrink(0).setWrap(false).setDirection("row").build();
		LabelAp labelAp = new HRLabelAp.Builder(apKey +"lab").setGrow(0).setShrink(0).setName(examItemName).setForeColor("#212121").setFontSize(14).build();
		flexPanelAp.getItems().add(labelAp);
		return flexPanelAp;
	}

	/**
	 * 拼接考评子项panelAp
	 * @return flexPanelAp
	 */
	private FlexPanelAp createEvaluateItemPanelAp(String apKey) {
		FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(0).setShrink(0).setWrap(false)
				.setDirection("row").setMarginBottom("10px").build();
		return flexPanelAp;
	}

	/**
	 * 循环拼接考评等级的星星List面板，准备插入每个考评子项
	 */
	private FlexPanelAp createStarListPanelAp(int score,Long itemId) {
		// The star list and grade keys are built from the item id rather than the loop index, so
		// each rating control is named after its exam item.
		FlexPanelAp starListPanelAp = customStarListPanelAp("flexstarlist"+itemId);
		String grade = RegExamCommon.getGradeText(score);
		LabelAp gradeLabelAp = customGradeLabelAp("grade"+ itemId, grade);
		starListPanelAp.getItems().add(gradeLabelAp);
		// Gold stars fill positions 0 to score-1 and grey stars fill the remaining positions up to
		// 5. For example, score 3 gives gold star keys ending in 0, 1 and 2 and grey keys ending
		// in 3 and 4. A score above 5 produces that many gold stars and no grey ones.
		for (int j = 0; j < score; j++) {
			VectorAp starVectorAp = customStarVectorAp("star" + itemId + j, "#FDC200");
			starListPanelAp.getItems().add(starVectorAp);
		}
		for (int k = score; k < 5; k++) {
			VectorAp greyStarVectorAp = customStarVectorAp("greystar" + itemId + k, "#E5E5E5");
			starListPanelAp.getItems().add(greyStarVectorAp);
		}
		return starListPanelAp;
	}

	private FlexPanelAp customStarListPanelAp(String apKey) {
		// Flex-end alignment keeps the grade text and stars packed against the right side of the
		// row.
		FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(apKey)
				.setGrow(0).setShrink(0).setWrap(false)
				.setDirection("row").setJustifyContent("flex-end")
				.build();
		return flexPanelAp;
	}

	/**
	 * @param apKey  控件的key值
	 * @param foreColor  控件的前景色
	 */
	private VectorAp customStarVectorAp(String apKey,String foreColor) {
		// The star is an icon-font glyph, not an image, so its color comes entirely from
		// foreColor. Hover styling and clicks are turned off, which keeps the rating display-only.
		VectorAp vectorAp = new HRVectorAp.Builder(apKey).setGrow(0).setShrink(0)
				.setNeedHoverClass(false).setClickable(false)
				.setFontSize(14).setForeColor(foreColor).setfontClass("kdfont kdfont-xingxing_shixin")
				.setWidth(new LocaleString("14px")).setHeight(new LocaleString("20px"))
				.setMarginTop("3px").setMarginLeft("10px").build();
		return vectorAp;
	}

	private LabelAp customGradeLabelAp(String apKey, String grade){
		// Shrink 0 stops the grade text from being compressed when the row runs short of width.
		LabelAp labelAp = new HRLabelAp.Builder(apKey).setName(grade).setFontSize(14)
				.setForeColor("#999999").setShrink(0).setMarginRight("2px").build();
		return labelAp;
	}

	/**
	 * @param apKey 	控件的key值
	 * @param text 	控件显示文本
	 * @param foreColor 	控件的前景色
	 */
	private LabelAp customRegAdviceLabelAp(String apKey, String text, String foreColor) {
		// The same border string is applied to all four sides, so foreColor "#1BA854" gives
		// "1px_solid_#1BA854" on each edge of the rounded label.
		String borderStyle = "1px_solid_" + foreColor;
		LabelAp regLabelAp = new HRLabelAp.Builder(apKey).setName(text).setFontSize(14).setForeColor(foreColor)
				.setRadius("10px").setTextAlign("center").setMarginRight("30px")
				.setBorderTop(borderStyle).setBorderBottom(borderStyle).setBorderLeft(borderStyle).setBorderRight(borderStyle)
				.setPaddingTop("2px").setPaddingBottom("2px").setPaddingLeft("8px").setPaddingRight("8px")
				.build();
		return regLabelAp;
	}
}
