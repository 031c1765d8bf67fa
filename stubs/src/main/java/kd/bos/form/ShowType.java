// Stand-in for the host platform's ways of showing a page.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewWindow, InContainer, InCurrentForm, Floating, NonModal
}
