package cn.com.chinatelecom.account.lib.apk;

import java.util.List;

public abstract class ListProvider {
	public List getItems() {
		return loadItems();
	}

	protected abstract List loadItems();
}
