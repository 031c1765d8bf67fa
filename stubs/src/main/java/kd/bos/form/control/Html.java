// Stand-in for the host platform's html control.
package kd.bos.form.control;

public class Html extends Control {

    public void setConent(String content) {
        state("text", content);
    }
}
