/*
 * Base adapter that holds a data list plus a selection stored as row positions, and reports the
 * selected count to an optional listener. toggleSelect, setSelectIndex, delSelectIndex and
 * setSelectAll edit the positions, and each calls selectChange when the selection changes; of
 * these, only toggleSelect also refreshes the view. Because positions are kept across setList,
 * getSelectModel maps them back to items and drops any that no longer fit. Subclasses supply row
 * binding through initItem and menu handling through onMenuItemClick.
 */
package com.telmerex.imusic.controller.myself;

import android.view.View;
import android.widget.BaseAdapter;

import com.telmerex.net.imusic.element.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsListAdapter<T> extends BaseAdapter {
	private List<T> list;//数据源
	public Map<View, Object> veiw2obj = new HashMap<View, Object>();
	/**
	 * Per instance, so each adapter keeps its own selection list.
	 */
	private List<Integer> selectIndexList = new ArrayList<Integer>();
	/**
	 * May stay null; selectChange then skips the callback.
	 */
	private ISelectChangeListener selectChangeListener;

	public List<Integer> getSelectIndexList() {
		return selectIndexList;
	}

	public List<T> getList() {
		return list;
	}

	public interface ISelectChangeListener {
		void selectChange(int count);
	}

	public interface IPlayStateChangeable {
		void setPlayState(boolean play);
	}

	/**
	 * Stores the caller's list reference, so later edits to that list show through getCount and
	 * getItem.
	 */
	public AbsListAdapter(List<T> list, boolean editable) {
		this.list = list;
	}

	public void setSelectChangeListener(
			ISelectChangeListener selectChangeListener) {
		this.selectChangeListener = selectChangeListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取选中的数据
	 * 
	 * @return 选中的数据列表
	 */
	public List<T> getSelectModel() {
		List<T> list2 = new ArrayList<T>();
		// Positions can be stale after setList();
		// out-of-range ones are skipped rather than thrown on.
		if(list!=null&&list.size()>0&&selectIndexList!=null&&selectIndexList.size()>0){
			for (Integer index:selectIndexList) {
				if(index>=0&&index<list.size())
				list2.add(list.get(index));
			}
		}
		return list2;

	}
	
	/**
	 * 切换一个数据的选中状态
	 * 
	 * @param possition
	 */
	public void toggleSelect(int possition) {
		if (selectIndexList == null) {
			selectIndexList = new ArrayList<Integer>();
		}
		// isSelect returns the slot inside selectIndexList, not the row position.
		int index = isSelect(possition);
		if (index == -1) {
			selectIndexList.add(possition);
		} else {
			// index is an int, so this calls remove by slot; passing the position itself would
			// remove the wrong entry.
			selectIndexList.remove(index);
		}
		selectChange();
		// Only toggleSelect redraws rows; callers of the other selection methods must refresh the
		// view themselves.
		notifyDataSetInvalidated();
	}
	
	/**
	 * 删除一个选中数据 判断后再删除
	 * @param possition
	 */
	public void delSelectIndex(int possition) {
		if (selectIndexList == null) {
			selectIndexList = new ArrayList<Integer>();
		}
		int index = isSelect(possition);
		if (index != -1) {
			selectIndexList.remove(index);
			selectChange();
		}
	}
	
	/**
	 * 插入一个选中数据
	 * 
	 * @param possition
	 */
	public void setSelectIndex(int possition) {
		if (selectIndexList == null) {
			selectIndexList = new ArrayList<Integer>();
		}
		int index = isSelect(possition);
		if (index == -1) {
			selectIndexList.add(possition);
			selectChange();
		}
	}

	/**
	 * 判断数据是否被选中，如果没被选中返回-1。如果被选中返回选中数据的存储ID。
	 * 
	 * @param possition
	 *            当前索引
	 * @return -1代表数据没被选中。其它返回被选中的数据ID
	 */
	private int isSelect(final int possition) {
		int index = -1;
		if (selectIndexList != null) {
			// The position is boxed to Integer and matched by equals, so a value stored once is
			// found wherever it sits.
			index = selectIndexList.indexOf(possition);
		}
		return index;
	}

	/**
	 * 通知监听器选中数据数量的变化
	 */
	private void selectChange() {
		// Also needs a non-null list, so changes made before a list is set notify no one.
		if (selectIndexList != null && list != null && selectChangeListener != null) {
			selectChangeListener.selectChange(selectIndexList.size());
		}
	}

	public void setList(List<T> list) {
		// Old positions survive: if row 5 was selected and the new list has 3 items, 5 stays
		// stored and getSelectModel skips it.
		this.list = list;
		notifyDataSetInvalidated();
	}

	/**
	 * 设置多选开关
	 * 
	 * @param isSelectAll
	 *            设置是否选中。 true:标识选择所有数据。false:标识取消所有选中
	 */
	public void setSelectAll(boolean isSelectAll) {
		if (selectIndexList == null) {
			selectIndexList = new ArrayList<Integer>();
		}
		// Clearing first means false leaves an empty selection and reports a count of 0.
		selectIndexList.clear();
		if (isSelectAll && list != null) {
			int size = list.size();
			for (int t = 0; t < size; t++) {
				T temp = list.get(t);
				if (temp instanceof Notification) {
					// Notification items whose kind is 8 are left out; with four notifications and
					// one of kind 8, the count reported is 3.
					if (((Notification) temp).kind != 8) {// kind为8的通知不选中
						selectIndexList.add(t);
					}
				} else {
					selectIndexList.add(t);
				}
			}
		}
		selectChange();
	}

	/**
	 * 根据视图进行初始化设置。
	 * 
	 * @param view
	 *            适配器视图。
	 * @param possition
	 *            当前索引号。
	 * @param data
	 *            当前数据对象。
	 */
	protected abstract void initItem(final View view, int possition, final T data);

	protected abstract void onMenuItemClick(final View v, T data);
}
