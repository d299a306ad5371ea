/*
 * Draws ModelFaq rows in one of three styles keyed by getType(). Type 0 is a 16sp header in an
 * accent colour with no background, type 1 is a divider whose text is hidden, and any other type
 * is an 18sp question with an arrow and a selector background. Row views are reused through a
 * ViewHolder kept in each view's tag.
 */
package com.elranex.carnet.faq;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.carnet.common.adapter.AdapterBase;
import com.elranex.carnet.R;

import java.util.List;

/**智能问答列表数据Adapter
 * 
 */
public class AdapterFaq extends AdapterBase {

	public AdapterFaq(Context p_Context, List p_List) {
		super(p_Context,p_List);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A reused view already carries its ViewHolder in the tag, so inflation and findViewById
		// run only for new rows.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(GetContext()).inflate(R.layout.list_item_faq, null);
			holder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
			holder.tvArror = (TextView) convertView.findViewById(R.id.tvArror);
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		ModelFaq m = (ModelFaq) getItem(position);
		
		holder.tvQuestion.setText(m.getText());
		// Each branch sets both child visibilities and the background again, because a reused view
		// may come from a row of another type.
		if(m.getType()==0){
			holder.tvArror.setVisibility(View.GONE);
			holder.tvQuestion.setVisibility(View.VISIBLE);
			holder.tvQuestion.setTextColor(GetContext().getResources().getColor(R.color.color_4s_line_select));
			holder.tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			
			convertView.setBackgroundResource(0);
			// Padding values are raw pixels, not dp, so the spacing differs across screen
			// densities.
			convertView.setPadding(25, 10, 25, 10);
			convertView.setClickable(false);
		}
		else if(m.getType()==1){
			holder.tvArror.setVisibility(View.GONE);
			holder.tvQuestion.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.ic_faq_diviver);
			convertView.setPadding(25, 20, 25, 20);
		}
			else{
				
				holder.tvArror.setVisibility(View.VISIBLE);
				holder.tvQuestion.setVisibility(View.VISIBLE);
				holder.tvQuestion.setTextColor(GetContext().getResources().getColor(R.color.color_4s_text));
				holder.tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				convertView.setBackgroundResource(R.drawable.ic_list_item_selector);
				
				convertView.setPadding(25, 30, 30, 25);
			}
		return convertView;
	}
	
	class ViewHolder{
		TextView tvQuestion;
		TextView tvArror;
	}

}
