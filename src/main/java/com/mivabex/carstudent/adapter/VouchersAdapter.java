/*
 * Renders VoucherForSchool entries as voucher cards showing value, school, code with a "优惠码："
 * prefix, and expiry with a "有效期至：" prefix formatted through Utils.getYMD. The state label's text
 * and color depend on the state string. VouchersActivity fills the list and creates this adapter
 * after parsing the server response.
 */
package com.mivabex.carstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.VoucherForSchool;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

/**
 * 现金券适配器
 */
public class VouchersAdapter extends BaseAdapter {
	private Context mContext;	// 上下文
	/**
	 * The same list object that VouchersActivity fills, held without copying.
	 */
	private ArrayList<VoucherForSchool> datas;
	
	private LayoutInflater mInflater;	// 用来导入布局

	public VouchersAdapter(Context context, ArrayList<VoucherForSchool> vouchers) {
		mContext = context;
		datas = vouchers;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		VoucherForSchool vfs = datas.get(position);
		
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_voucher, null);
			
			holder.voucher_value = (TextView) convertView.findViewById(R.id.tv_voucher_value);
			holder.voucher_state = (TextView) convertView.findViewById(R.id.tv_voucher_state);
			holder.voucher_school = (TextView) convertView.findViewById(R.id.tv_voucher_school);
			holder.voucher_code = (TextView) convertView.findViewById(R.id.tv_voucher_code);
			holder.voucher_close_date = (TextView) convertView.findViewById(R.id.tv_voucher_close_dete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		String value = vfs.getVoucherValue();
		String state = vfs.getVoucherState();
		String school = vfs.getVoucherSchool();
		String code = vfs.getVoucherCode();
		String date = vfs.getVoucherDxpiryDate();
		
		// "0" is unused, "1" is used and "2" is expired, and used and expired share one color; any
		// other value leaves the label from the row's earlier item.
		if(state.equals("0")){
			holder.voucher_state.setText("未使用");
			holder.voucher_state.setTextColor(mContext.getResources().getColor(R.color.voucher_state_unuse));
		}else if(state.equals("1")){
			holder.voucher_state.setText("已使用");
			holder.voucher_state.setTextColor(mContext.getResources().getColor(R.color.voucher_state_use));
		}else if(state.equals("2")){
			holder.voucher_state.setText("已过期");
			holder.voucher_state.setTextColor(mContext.getResources().getColor(R.color.voucher_state_use));
		}
		
		// The value string is shown as stored; for example, a couponPrice of 50 parsed by
		// VouchersActivity appears as "50" with no unit.
		holder.voucher_value.setText(value);
		holder.voucher_school.setText(school);
		holder.voucher_code.setText("优惠码："+code);
		// The raw validity string goes through Utils.getYMD before display.
		holder.voucher_close_date.setText("有效期至："+Utils.getYMD(date));

		return convertView;
	}

	private class Holder {				// 内部类保存
		public TextView voucher_value;
		public TextView voucher_state;
		public TextView voucher_school;
		public TextView voucher_code;
		public TextView voucher_close_date;
	}

}
