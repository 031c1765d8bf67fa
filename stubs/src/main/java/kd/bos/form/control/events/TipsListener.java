// Stand-in for the host platform's listener of a control's tips (a card shown on hover).
package kd.bos.form.control.events;

public interface TipsListener {

    void beforeShowTips(BeforeShowTipsEvent event);

    void afterShowTips(AfterShowTipsEvent event);
}
