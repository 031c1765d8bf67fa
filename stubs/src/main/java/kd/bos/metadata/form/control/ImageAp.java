// Stand-in for the host platform's designed image: its picture, as control metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<ImageAp> {

    public void setImageKey(String imageKey) {
        put("imagekey", imageKey);
    }
}
