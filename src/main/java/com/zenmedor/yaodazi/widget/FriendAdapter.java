/*
 * Lists friends as selectable rows, with members first and phone contacts after them, adding a
 * section label to the first row of each group through three view types. Tapping a row's button
 * adds the friend to or removes them from the shared invite list, and the button redraws itself
 * from the friend's joined, invited or selected state. The first time a non-member is selected, a
 * dialog asks for the user's real name; it stores the name in SharedPreferences and on the host
 * activity. A Filter narrows the displayed list by keyword against each friend's match string and
 * restores the full copy when the keyword is empty.
 */
package com.zenmedor.yaodazi.widget;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.AddLinkerActivity;
import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.activity.FriendsActivity;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.Linker;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {

	/** 容器 */
	private BaseActivity context;
	/**
	 * The list currently shown: either allLinkerList itself or the latest filter result; getCount
	 * and getItem read it.
	 */
	private ArrayList<Linker> linkerList;
	/**备份的联系人，主要用于搜索还原*/
	private ArrayList<Linker> allLinkerList;
	/** 邀约的好友列表 */
	private ArrayList<Linker> inviteList;
	/** 活动名称 */
	private String activityName;

	/** 匹配类型 */
	private final int firstYdzLinker = 0;
	/**
	 * These three values are the view types; they must stay within 0..2 to match getViewTypeCount
	 * and are constants so they can serve as switch cases.
	 */
	private final int firstContactLinker = 1;
	private final int defaultLinker = 2;
	
	/** 第一次选择好友 */
	private boolean firstSelect = true;
	

	public FriendAdapter(BaseActivity context,ArrayList<Linker> linkerList,ArrayList<Linker> inviteList, String activityName) {
		super();
		this.context =context;
		this.inviteList = inviteList;
		// A copy, so later changes to the caller's list do not alter the rows or the search base.
		this.allLinkerList = new ArrayList<Linker>(linkerList);
		this.linkerList = allLinkerList;
		this.activityName = activityName;
	}

	public int getCount() {
		return linkerList.size();
	}

	public Linker getItem(int position) {
		return linkerList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Position 0 gets the member or the contact section label by its memberId. A later row gets the
	 * contact label only when it is the first with memberId 0 right after a member. The list is
	 * therefore expected to hold members first, then contacts.
	 */
	public int getItemViewType(int position) {
		// This first choice counts only for position 0; later positions are decided below.
		int flag = getItem(position).getMemberId() > 0 ? firstYdzLinker : firstContactLinker;
		if(position>0){
		    // Example: members at 0 and 1, then contacts at 2 and 3, give types 0, 2, 1 and 2.
		    Linker preSubUser = getItem(position - 1);
			Linker subUser = getItem(position);
			if (preSubUser.getMemberId()>0 && subUser.getMemberId()==0) {
				flag = firstContactLinker;
			} else {
				flag = defaultLinker;
			}
		}
		return flag;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Linker linker = getItem(position);
		// ListView hands back only a convertView of the same type, so a label made visible at
		// inflation stays on rows of that type only.
		int type = getItemViewType(position);
		LayoutInflater factory = LayoutInflater.from(context);
		if (convertView == null) {
			switch (type) {
			case firstYdzLinker:
				// All three cases inflate the same layout; they differ only in which section label
				// is made visible.
				convertView = factory.inflate(R.layout.friendlist_item, null);
				//显示要搭子
				convertView.findViewById(R.friendsitem.yaodaziTx).setVisibility(View.VISIBLE);
				//初始化holder
				setHolder(convertView);
				break;
			case firstContactLinker:
				//第一个通讯录的联系人，显示名称
				convertView = factory.inflate(R.layout.friendlist_item, null);
				//显示通讯录
				convertView.findViewById(R.friendsitem.contactTx).setVisibility(View.VISIBLE);
				//初始化holder
				setHolder(convertView);
				break;
			case defaultLinker:
				convertView = factory.inflate(R.layout.friendlist_item, null);
				//初始化holder
				setHolder(convertView);	
				break;
			}
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		//设置头像
		holder.portraitImg.setImageResource(R.drawable.portrait);
		// The default portrait is set first so that a recycled row does not keep the previous
		// friend's image; only members load a portrait via setImage.
		if(linker.getMemberId()>0){
			context.setImage(linker.getPortrait(),holder.portraitImg);
		}
		holder.contactname_tx.setText(linker.getContactName());
		updateLinkBtn(holder.linkBtn,linker);
		// The listener is replaced on every bind, so it always acts on the linker now shown in
		// this row.
		holder.linkBtn.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// The selection flag on the linker and its place in inviteList are toggled
					// together.
					if(linker.isLinkStatus()){//点击以取消
						inviteList.remove(linker);
						linker.setLinkStatus(false);
						updateLinkBtn((Button)v,linker);
					}else{//选择
						inviteList.add(linker);
						linker.setLinkStatus(true);
						updateLinkBtn((Button)v,linker);
						// The dialog appears only for a non-member, and only while firstSelect is
						// true; that flag is cleared only by the dialog's confirm button.
						if(linker.getMemberId()==0&&firstSelect){
							getAffrimRealNameDialog().show();
						}
					}
				}
		});

		// A non-member has no user name, so its mobile number is shown instead.
		if(linker.getMemberId()==0){
			holder.username_tx.setText(linker.getMobile());
		}else{
			holder.username_tx.setText(linker.getUserName());
		}
		
		if (position % 2 > 0)
			holder.itemLy.setBackgroundColor(0xffefefef);
		else
			holder.itemLy.setBackgroundColor(0xfffbfbfb);
		return convertView;
	}
	
	/**
	 * 根据联系人的状态更新关联按钮
	 * @param linkBtn 关联按钮
	 * @param linker 联系人
	 */
	public void updateLinkBtn(Button linkBtn,Linker linker){
		// Order decides precedence: joined, then invited, then selected, then the default state.
		// The first two leave the button disabled.
		boolean linkstatus = linker.isLinkStatus();
		boolean isJoiner = linker.isJoiner();
		boolean isInvite = linker.isInvite();
		if(isJoiner){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkBtn.getLayoutParams();
			params.width = YaodaziUtil.getPixbyPercent(0.22, context, YaodaziUtil.Horizontal);
			params.setMargins(0, 0, 12, 0);
			linkBtn.setText("已参加");
			linkBtn.setTextColor(0xff4e4e4e);
			linkBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			linkBtn.setEnabled(false);
		}else if(isInvite){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkBtn.getLayoutParams();
			params.width = YaodaziUtil.getPixbyPercent(0.22, context, YaodaziUtil.Horizontal);
			params.setMargins(0, 0, 12, 0);
			linkBtn.setText("已邀请");
			linkBtn.setTextColor(0xff4e4e4e);
			linkBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			linkBtn.setEnabled(false);
		}else if(linkstatus){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkBtn.getLayoutParams();
			// The selected state shows a two-line label, so the button is wider and has no right
			// margin.
			params.width = YaodaziUtil.getPixbyPercent(0.32, context, YaodaziUtil.Horizontal);
			params.setMargins(0, 0, 0, 0);
			linkBtn.setText("已选择\n再次点击以取消");
			linkBtn.setTextColor(0xff4e4e4e);
			linkBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			linkBtn.setEnabled(true);
		}else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkBtn.getLayoutParams();
			params.width = YaodaziUtil.getPixbyPercent(0.22, context, YaodaziUtil.Horizontal);
			params.setMargins(0, 0, 12, 0);
			linkBtn.setTextColor(0xffe8e8e8);
			linkBtn.setText("选择");
			linkBtn.setBackgroundResource(R.drawable.mainbutton);
			linkBtn.setEnabled(true);
			
		}
	}

	public ArrayList<Linker> getInviteList() {
		return inviteList;
	}

	/**
	 * The click listeners read this field, so rows bound later add to the new list.
	 */
	public void setInviteList(ArrayList<Linker> inviteList) {
		this.inviteList = inviteList;
	}
	
	/**
	 * Runs once per inflated view; sizes and paddings are fractions of the screen.
	 */
	private void setHolder(View convertView){
		ViewHolder holder = new ViewHolder();
		holder.itemLy = (RelativeLayout) convertView.findViewById(R.friendsitem.ui_rl);
		holder.portraitImgBg = (LinearLayout)convertView.findViewById(R.friendsitem.portraitImgBg);
		holder.portraitImg = (ImageView) convertView.findViewById(R.friendsitem.portraitImg);
		holder.name_ly = (LinearLayout) convertView.findViewById(R.friendsitem.name_ly);
		holder.contactname_tx = (TextView) convertView.findViewById(R.friendsitem.contactname_tx);
		holder.username_tx = (TextView) convertView.findViewById(R.friendsitem.username_tx);
		holder.linkBtn = (Button) convertView.findViewById(R.friendsitem.linkBtn);
		//设置头像背景的宽高及填边距
		int width =  YaodaziUtil.getPixbyPercent(0.15625, context, YaodaziUtil.Horizontal);
		holder.portraitImgBg.getLayoutParams().width = width;
		holder.portraitImgBg.getLayoutParams().height = width;
		
		// For example, a width of 100 px gives a padding of 4 px on each side.
		int padding = (int)( width * 0.04);
		holder.portraitImgBg.setPadding(padding, padding, padding, padding);
		
		//设置好友item的高
		holder.itemLy.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.11875, context, YaodaziUtil.Vertical);
		holder.itemLy.setPadding(YaodaziUtil.getPixbyPercent(0.015625, context, YaodaziUtil.Horizontal), 0,0,0);
		//设置联系人的选择状态
		holder.linkBtn.setTag(false);
		holder.linkBtn.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.066667, context, YaodaziUtil.Vertical);
		holder.linkBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.22, context, YaodaziUtil.Horizontal);
		//设置viewHolder
		convertView.setTag(holder);

	}
	
	/**
	 * 过滤器
	 * @return
	 */
	public Filter getFilter(){
		return new Filter() {
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Runs on the UI thread and swaps the shown list for the result computed in
				// performFiltering.
				linkerList  = (ArrayList<Linker>)results.values;
				notifyDataSetChanged();
			}
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's worker thread and only reads allLinkerList, building a new
				// list for the matches.
				String keyWord = constraint.toString();
				FilterResults filterResults;
				// An empty keyword gives back the full list itself rather than a copy.
				if(!"".equals(keyWord)){
					ArrayList<Linker> searchList = new ArrayList<Linker>();
					for(Linker linker:allLinkerList){
						String linkerInfo = linker.getMatchStr();
						boolean matched = matchContent(keyWord,linkerInfo);
						if(matched){
							searchList.add(linker);
						}
					}
					filterResults = new FilterResults();
					filterResults.values = searchList;
				}else{
					filterResults = new FilterResults();
					filterResults.values = allLinkerList;
				}
				return filterResults;
			}
		};
	}
	
	/**
	 * Both strings are normalized first. A keyword that parses as a long is matched as a substring
	 * of its decimal form; any other keyword matches when its characters appear in order, with
	 * gaps allowed.
	 */
	public boolean matchContent(String keyWord,String linkerInfo){
	    boolean matched = false;
	    linkerInfo = normalize(linkerInfo);
	    keyWord = normalize(keyWord);
	    int k = 0;
	    try {
	    	// For example, "138" matches "13800001111"; "0138" parses to 138 and is searched for
	    	// as "138".
	    	long mobileKeyWord = Long.parseLong(keyWord);
	    	matched = (linkerInfo.indexOf(mobileKeyWord+"")>-1)?true:false;
		} catch (Exception e) {
			// Subsequence search: k marks where the next search starts. For example, "ZS" against
			// "ZHANGSAN" finds Z at 0, sets k to 1, finds S at 5, and returns true.
			for(int i=0;i<keyWord.length();i++){	
				//剩余的关键字已无可匹配的字符
				if(k>=linkerInfo.length())
					return false;
		        for(int j=k;j<linkerInfo.length();j++){
		            if(keyWord.charAt(i) == linkerInfo.charAt(j)){
		            	matched = true;
		                k=j+1;
		                break;
		            }else{
		            	if(j==linkerInfo.length()-1)
		            		return false;
		            	matched = false;
		            }  
		        }  
		    }  
		}
	    return matched;
	}
	/**
	 * Removes spaces and uppercases only ASCII a..z by subtracting 32; for example "zh s" becomes
	 * "ZHS".
	 */
	public static String normalize(String str){
	      str = str.replace(" ", "");
	      char[] s=new char[str.length()];
	      for(int i=0;i<str.length();i++) {
	       s[i]=str.charAt(i);
	          if((s[i]>='a')&&(s[i]<='z')){
	            s[i]-=32;
	         }
	      }
	      return new String(s);
	}
	
	/**
	 * 获取确认真实姓名的对话框。
	 * @return
	 */
	private Dialog getAffrimRealNameDialog(){
		//加载存放对话框主体的view
		LinearLayout affrimRealNameView = ((LinearLayout) LayoutInflater.from(context).inflate(R.layout.affrimnameforinvite, null));
		//建立dialog
		final Dialog affrimRealNameDialog = new Dialog(context,R.style.affrimnamedialog);
		affrimRealNameDialog.setContentView(affrimRealNameView);
		affrimRealNameDialog.getWindow().setGravity(Gravity.CENTER);
		//设置dialog的宽度
		WindowManager.LayoutParams params = affrimRealNameDialog.getWindow().getAttributes();    
		params.width = YaodaziUtil.getPixbyPercent(1.0, context, YaodaziUtil.Horizontal);
		affrimRealNameDialog.getWindow().setAttributes(params);
		final EditText realNameEt = (EditText) affrimRealNameView.findViewById(R.invite.realName);
		String realName;
		// The host must be AddLinkerActivity or FriendsActivity; any other BaseActivity fails the
		// cast.
		if(context instanceof AddLinkerActivity){
			realName = ((AddLinkerActivity)context).realName;
		}else{
			realName = ((FriendsActivity)context).realName;
		}
		
		// With no saved name the field starts empty; otherwise it is prefilled in grey with the
		// caret placed at the end.
		if("".equals(realName)){
			realNameEt.setTextColor(0xff000000);
		}else{
			realNameEt.setTextColor(0xff5e5e5e);
			realNameEt.setText(realName);
			Editable ea=realNameEt.getText();
			Selection.setSelection(ea, ea.length());
		}
		TextView activityNameTx = (TextView) affrimRealNameView.findViewById(R.invite.acitivtyName);
		if(!"".equals(activityName))
			activityNameTx.setText("\""+activityName+"\"活动。");
		
		Button affrimBtn = (Button)affrimRealNameView.findViewById(R.invite.affirmBtn);
		affrimBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = realNameEt.getText().toString();
				// Only a non-empty name is written to SharedPreferences, but the host's field is
				// set either way.
				if(!"".equals(realName)){
					SharedPreferences sp = context.getSharedPreferences("YAODAZI_Preferences", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("realName", realName);
					editor.commit();
				}
				if(context instanceof AddLinkerActivity){
					((AddLinkerActivity)context).realName = realName;
				}else{
					((FriendsActivity)context).realName = realName;
				}
				// Clearing the flag stops the dialog from appearing on later selections of
				// non-members through this adapter.
				firstSelect = false;
				affrimRealNameDialog.dismiss();
			}
		});
		return affrimRealNameDialog;
	}
	
	class ViewHolder {
		RelativeLayout itemLy;
		LinearLayout portraitImgBg;
		ImageView portraitImg;
		LinearLayout name_ly;
		TextView contactname_tx;
		TextView username_tx;
		Button linkBtn;// 关联按钮
	}
}
