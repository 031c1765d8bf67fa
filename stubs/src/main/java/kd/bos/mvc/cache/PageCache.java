// Stand-in for the host platform's page cache reached by page id: the cache of that open page.
package kd.bos.mvc.cache;

import kd.bos.form.IPageCache;
import kd.bos.host.Host;

public class PageCache implements IPageCache {

    private final IPageCache pageCache;

    public PageCache(String pageId) {
        pageCache = Host.get().findPage(pageId).getPageCache();
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public void remove(String key) {
        pageCache.remove(key);
    }
}
