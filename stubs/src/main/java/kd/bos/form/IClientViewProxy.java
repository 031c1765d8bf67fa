// Stand-in for the host platform's channel to the client: actions (such as a download) sent with the response.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);
}
