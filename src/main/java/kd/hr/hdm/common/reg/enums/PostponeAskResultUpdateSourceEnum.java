/*
 * Ties each event that can update a postponement inquiry result to the result it sets. Entering
 * the confirm node resets the result to pending feedback, while agreement or disagreement sets
 * AGREE or DISAGREE.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 缓聘征询结论更新来源，及其对应的结论
 */
public enum PostponeAskResultUpdateSourceEnum {

    /**
     * 进入人员确认节点
     */
    ENTER_POSTPONE_CONFIRM_NODE(PostponeAskResultEnum.PENDING_FEEDBACK),
    /**
     * 人员同意
     */
    PERSONNEL_AGREE(PostponeAskResultEnum.AGREE),
    /**
     * 人员不同意
     */
    PERSONNEL_DISAGREE(PostponeAskResultEnum.DISAGREE);

    private final PostponeAskResultEnum result;

    PostponeAskResultUpdateSourceEnum(PostponeAskResultEnum result) {
        this.result = result;
    }

    public PostponeAskResultEnum getResult() {
        return result;
    }
}
