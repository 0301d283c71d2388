/*
 * Backs a list of tasks with one row each, showing an icon, a name, a checkbox and five bars
 * coloured by memory use. getView binds TaskBean data and wires both the row and its checkbox to
 * change the bean's checked state. After each change, checknull recolours the caller's button and
 * sets CanClick according to whether every bean now matches that box. Removing a row collapses its
 * view over 300 ms and only then deletes the bean, refreshes the list and calls the
 * FinishiListener once the list is empty. The clearing flag is set true by the public deleteItem
 * and at the end of a removal, and false in collapse.
 */
package com.prinovio.pcooler.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.bean.TaskBean;

import java.util.List;
import java.util.ListIterator;

@SuppressLint("ViewHolder")
public class MyAdapter extends BaseAdapter {

	/** 上下文对象 **/
	private Context						mctx;

	/** 所有的条目数据 **/
	private List<TaskBean>				mbeans;
	/** 清除状态 **/
	private boolean						clearing	= false;

	/** 可以点击的意思 **/
	public boolean						CanClick	= true;
	/**
	 * Button supplied by the caller; checknull swaps its background as the check states change.
	 */
	private Button						mbtn;

	/** 清除结束了 **/
	private FinishiListener				mFinishiListener;

	/**
	 * @param context
	 * @param beans
	 * @param btn
	 */
	public MyAdapter(Context context, List<TaskBean> beans, Button btn) {
		super();
		mctx = context;
		mbeans = beans;
		mbtn = btn;
	}

	/**
	 * 收缩方法，提供动画<br>
	 * 
	 * @param v
	 * @param listener
	 */
	private void collapse(final View v, Animation.AnimationListener listener) {

		// Read once before the animation starts; each frame scales down from this value.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			/**
			 * 插值
			 */
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the final frame the view is hidden instead of being given height 0. Before
				// that, for example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 =
				// 150.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		anim.setDuration(300);
		v.startAnimation(anim);
		// Runs right after the animation starts, not when it ends; the end callback in deleteItem
		// later sets clearing to true.
		clearing = false; // 清除重置
	}

	/**
	 * 删除条目控制<br>
	 * 他调了收缩
	 * 
	 * @param v
	 *            被删除的条目
	 * @param position
	 *            被删除的位置
	 */
	private void deleteItem(final View v, final int position) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) { // 当动画执行完了的一些处理
				Log.e("test", "mbeans.size1=" + mbeans.size());
				// Uses the position captured when deleteItem was called, and removal waits for the
				// collapse to end. The list must therefore keep its order and length during those
				// 300 ms, or a different bean is removed or the index is out of range.
				mbeans.remove(position); // 子列表删除一项（这个）
				Log.e("test", "mbeans.size2=" + mbeans.size());
				v.setVisibility(View.GONE);
				clearing = true; // 清除ok
				notifyDataSetChanged();
				// The finish callback fires only when this removal empties the list, and only if a
				// listener was set.
				if (mbeans.size() == 0) {
					if (mFinishiListener != null) {
						mFinishiListener.Finish(); // 利用接口回调
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};

		collapse(v, al); // 收缩完了，这个AnimationListener的onAnimationEnd(Animation arg0)才生效

	}

	/**
	 * 有多少项数据，就有多少条目
	 */
	@Override
	public int getCount() {
		return mbeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mbeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 利用了复用
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TaskBean taskbean = (TaskBean) getItem(position);
		final ViewHolder vholder;
		// A row is inflated and its views cached in a ViewHolder tag only when there is no view to
		// reuse; recycled rows skip the findViewById lookups.
		if (convertView == null) {
			vholder = new ViewHolder();
			convertView = View.inflate(mctx, R.layout.list_check_result_item, null);
			vholder.ic = (ImageView) convertView.findViewById(R.id.iv_clear_ic);

			vholder.indicator1 = convertView.findViewById(R.id.iv_clear_view1);
			vholder.indicator2 = convertView.findViewById(R.id.iv_clear_view2);
			vholder.indicator3 = convertView.findViewById(R.id.iv_clear_view3);
			vholder.indicator4 = convertView.findViewById(R.id.iv_clear_view4);
			vholder.indicator5 = convertView.findViewById(R.id.iv_clear_view5);

			vholder.name = (TextView) convertView.findViewById(R.id.tv_clear_appname);
			vholder.cb = (CheckBox) convertView.findViewById(R.id.cb_clear_check);
			convertView.setTag(vholder);// 把容器View设上Tag //复用
		} else {
			vholder = (ViewHolder) convertView.getTag(); // 复用
		}
		// 下面是内部类，赋值
		vholder.ic.setBackgroundDrawable(taskbean.getIcon());
		vholder.name.setText(taskbean.getName()); // app名
		vholder.cb.setChecked(taskbean.getisCheck()); // 是否选中
		// Both listeners are set again on every bind so that a recycled row acts on the bean at
		// its current position, not the bean it first showed.
		convertView.setOnClickListener(new View.OnClickListener() { // 整个项的点击事件

					@Override
					public void onClick(View v) {
						// A row click toggles the box in code; after the next two lines the bean
						// holds the box's new value.
						vholder.cb.setChecked(!vholder.cb.isChecked()); // 非
						taskbean.setCheck(!taskbean.getisCheck());
						taskbean.setCheck(vholder.cb.isChecked());
						checknull(vholder.cb);
					}
				});
		vholder.cb.setOnClickListener(new View.OnClickListener() { // 那个方框的点击事件

					@Override
					public void onClick(View v) {
						// A click on the box itself has already toggled it, so the bean just
						// copies its state.
						taskbean.setCheck(vholder.cb.isChecked());
						checknull(vholder.cb);
					}
				});
		guolv(taskbean, vholder.indicator1, vholder.indicator2, vholder.indicator3, vholder.indicator4, vholder.indicator5);

		return convertView;
	}

	/**
	 * 控制在不清除时，不能一项都没勾选
	 */
	protected void checknull(CheckBox checkBox) {
		boolean ischeck = checkBox.isChecked();
		// 只有列表非空且所有条目的勾选状态都与当前一致时为 true
		boolean isCanClick = false;
		for (ListIterator<TaskBean> iter = mbeans.listIterator(); iter.hasNext();) {
			boolean b = iter.next().getisCheck();
			if (b == ischeck) {
				isCanClick = true;
			} else {
				isCanClick = false;
				break;
			}
		}
		// There are four outcomes. A checked box with every bean checked gives btn_bg_normal. A
		// checked box with some bean unchecked gives btn_selecter, and both of these set CanClick
		// true. An unchecked box with every bean unchecked gives the grey background and CanClick
		// false. An unchecked box with some bean still checked changes nothing. With an empty list
		// isCanClick stays false.
		if (ischeck) {
			if (isCanClick) {
				mbtn.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.btn_bg_normal));
				CanClick = true;
			} else {
				mbtn.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.btn_selecter));
				CanClick = true;
			}
		} else {
			if (isCanClick) {
				CanClick = false;
				mbtn.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.btn_bg_gary));
			}
		}
	}

	/**
	 * 条目里面的控件<br>
	 * 用于优化getview
	 */
	class ViewHolder {
		ImageView	ic;
		View		indicator1;
		View		indicator2;
		View		indicator3;
		View		indicator4;
		View		indicator5;
		TextView	name;
		TextView	tv_class;
		CheckBox	cb;
	}

	/**
	 * 供外部调用的清除方法<br>
	 * 设置clearing=true并刷新
	 * 
	 * @param taskbeans
	 */
	public void Clearnow(List<TaskBean> taskbeans) {
		deleteItem();
	}

	/**
	 * 标记为清除状态并刷新列表
	 */
	public void deleteItem() {
		clearing = true;
		notifyDataSetChanged();
	}

	/**
	 * 按内存占用设置指示条颜色<br>
	 * &gt;100M、&gt;70M、&gt;50M、&gt;5M 依次减少 temp_class2 的个数，其余为 temp_class0
	 */
	private void guolv(TaskBean taskbean, View indicator1, View indicator2, View indicator3,
			View indicator4, View indicator5) {

		long memsize = taskbean.getMemSize();

		// Thresholds are in bytes and strict. For example, 80 MB (83,886,080) exceeds 70M
		// (73,400,320) but not 100M (104,857,600), so indicators 1 to 4 get temp_class2 and
		// indicator5 gets temp_class0. Any size, even 0, still gives indicator1 temp_class2.
		if (memsize > (1024 * 1024 * 100)) { // 100M
			indicator5.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator4.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator3.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator2.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator1.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
		} else if (memsize > (1024 * 1024 * 70)) { // 70M
			indicator5.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator4.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator3.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator2.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator1.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
		} else if (memsize > (1024 * 1024 * 50)) { // 50M
			indicator5.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator4.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator3.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator2.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator1.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
		} else if (memsize > (1024 * 1024 * 5)) { // 5M
			indicator5.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator4.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator3.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator2.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
			indicator1.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
		} else {
			indicator5.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator4.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator3.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator2.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class0));
			indicator1.setBackgroundDrawable(mctx.getResources().getDrawable(R.drawable.temp_class2));
		}
	}

	/**
	 * 清除结束监听
	 * 
	 * @param mFinishiListener
	 */
	public void setClearFinishiListener(FinishiListener mFinishiListener) {
		// Once a non-null listener is stored, later calls leave it unchanged.
		if (this.mFinishiListener == null) {
			this.mFinishiListener = mFinishiListener;
		}
	}

	/**
	 * 清除结束监听
	 */
	public interface FinishiListener {
		public void Finish();
	}
}
