// Stand-in for the host platform's QR code control: the text it encodes.
package kd.bos.form.control;

public class QRCode extends Control {

    public void setUrl(String url) {
        state("url", url);
    }
}
