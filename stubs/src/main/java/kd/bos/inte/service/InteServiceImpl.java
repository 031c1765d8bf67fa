// Stand-in for the host platform's language service: the stand-in runs in Simplified Chinese only.
package kd.bos.inte.service;

import java.util.Collections;
import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceImpl {

    public List<EnabledLang> getMultiLangEnabledLang() {
        return Collections.singletonList(new EnabledLang("zh_CN", "简体中文"));
    }
}
