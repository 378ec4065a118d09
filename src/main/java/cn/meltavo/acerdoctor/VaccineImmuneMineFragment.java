/*
 * Shows the signed-in user's profile header and vaccination schedule, and opens a vaccine's detail
 * screen when one of its entries is tapped. Creation fills the header from stored user info and
 * starts a pull-refresh. getIndex sends the userId, reads the days until the next shot plus a
 * vaccine array of VaccineImmune groups, and refills dataList in place. It then calls updateView,
 * which redraws the list, the countdown and the header. Each list row shows an age label and
 * builds one clickable entry per VaccineImmuneDetail, so taps are handled on those entries rather
 * than on the rows.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.acerdoctor.vo.VaccineImmune;
import cn.meltavo.acerdoctor.vo.VaccineImmuneDetail;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class VaccineImmuneMineFragment extends Fragment implements View.OnClickListener{
	private TextView nicknameTv;
	private TextView birthdayTv;
	private TextView clockTv;
	private TextView locationTv;
	private CircleImageView userLogoIv;
	private ImageView vipIv;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private UserInfo userInfo;
	private int days;
	/**
	 * Days until the next shot, taken from the index reply (0 when missing) and shown in clockTv
	 * by updateView.
	 */
	private int nextVaccineDays;
	private Activity thisActivity;
	
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vaccine_immune_mine, container, false);
		thisActivity = getActivity();
		vipIv = (ImageView)view.findViewById(R.id.mine_user_vip_status_iv);
		userLogoIv = (CircleImageView)view.findViewById(R.id.mine_user_logo);
		nicknameTv = (TextView)view.findViewById(R.id.mine_user_nickname);
		birthdayTv = (TextView)view.findViewById(R.id.mine_user_birthday);
		locationTv = (TextView)view.findViewById(R.id.mine_location);
		clockTv = (TextView)view.findViewById(R.id.mine_clock);
		
		listView = (PullToRefreshListView)view.findViewById(R.id.vaccine_immune_list);
		adapter = new MyAdapter(thisActivity, this.dataList);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getIndex();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
		
		listView.doPullRefreshing();
		// The header is filled from stored user info at once, so it shows before the server reply
		// arrives.
		updateUserView();
		return view;
	}

	private void updateView(){
    	adapter.mList = dataList;
    	adapter.notifyDataSetChanged();
    	
    	// Places nextVaccineDays inside the countdown sentence; for example, a reply with
    	// nextVaccineDays 12 puts 12 before the trailing 天.
    	clockTv.setText("距离下一针 疫苗 还有"+nextVaccineDays + "天");
    	// Re-reads stored user info on every successful refresh, so profile changes saved
    	// elsewhere appear here.
    	updateUserView();
	 }
	 
	 private void updateUserView(){
		 UserInfo info = ToolsUtil.getUserInfo(thisActivity);
		 // The avatar is requested only when a head image URL is stored; otherwise the view keeps
		 // the image it already shows.
		 if(info.headimgurl != null && info.headimgurl.length() != 0){
		 	int dp = 120; 
		 	// Requests a square image 120 dp per side, converted to pixels for this screen.
		 	int size = ToolsUtil.dip2px(thisActivity, dp);
		 	ImageOptions options = new ImageOptions.Builder()
			.setIgnoreGif(false).setSize(size, size)
			.build();
		 	x.image().loadDrawable(info.headimgurl,options, new Callback.CommonCallback<Drawable>(){

				@Override
				public void onCancelled(Callback.CancelledException arg0) {
					
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(Drawable arg0) {
					// Errors and cancellations are ignored, and a null drawable leaves the current
					// avatar in place.
					if(arg0 != null){
						userLogoIv.setImageDrawable(arg0);
					}
					
				}

		 	});
		 }

		 nicknameTv.setText(info.nickname);
		 birthdayTv.setText("生日："+info.birthday);
		 // type 0 shows the non-member badge; 1 and every other value show the member badge.
		 if(info.type == 0){
			 vipIv.setBackgroundResource(R.drawable.icon_is_not_vip);
		 }else if(info.type == 1){
			 vipIv.setBackgroundResource(R.drawable.icon_is_vip);
		 }else{
			 vipIv.setBackgroundResource(R.drawable.icon_is_vip);
		 }
		 
		 locationTv.setText(info.address);
	 }
	 
	 
	 private void getIndex(){
		 ParamMap params = new ParamMap();
		 // The user id is read from stored user info each time a refresh runs.
		 params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		 new CommAsyncTask(getActivity(), "index", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						listView.onRefreshComplete();
						if(param != null){
							// Missing numeric fields fall back to 0.
							nextVaccineDays =  param.getInt("nextVaccineDays", 0);
							days =  param.getInt("days", 0);
							Object[] vaccineObjs = (Object[])param.get("vaccine");
							// Rows are replaced only when a vaccine array is present. updateView
							// still runs, so the countdown reflects the new reply even without
							// one.
							if(vaccineObjs != null){
								dataList.clear();
								for(int i=0; i<vaccineObjs.length;i++){
									ParamMap vaccinePm = (ParamMap)vaccineObjs[i];
									VaccineImmune item = new VaccineImmune();
									item.loadFromServerData(vaccinePm);
									dataList.add(item);
								}
							}
							updateView();
						} 
					} 

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						listView.onRefreshComplete();
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}
				}).execute(params); 
	 }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Renders one row per VaccineImmune group: an age label, a dot marking the first row, and a
	 * nested list of that group's vaccines.
	 */
	private class MyAdapter extends BaseAdapter{

		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
		
		private Context mContext;
		public MyAdapter(Context context,ArrayList<Parcelable> list){
			mContext = context;
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			VaccineImmune item = (VaccineImmune)mList.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_mine_list_item, null);
			}
			
			TextView ageTv = (TextView)convertView.findViewById(R.id.vaccine_baby_age);
			ImageView pointIv = (ImageView)convertView.findViewById(R.id.vaccine_point_iv);
			LinearLayout detailLayout = (LinearLayout)convertView.findViewById(R.id.vaccine_desc_list_layout);
			
			ageTv.setText(item.age);
			// Only position 0 gets the selected dot. Every other row is reset to the normal dot,
			// so recycled views never keep a stale highlight.
			if(position == 0){
				pointIv.setBackgroundResource(R.drawable.vaccine_point_select);
			}else{
				pointIv.setBackgroundResource(R.drawable.vaccine_point_normal);
			}
			
			// The last row gets an extra 20 dp bottom margin below its detail entries; a recycled
			// row at any other position gets none.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)detailLayout.getLayoutParams();
			lp.bottomMargin = position == mList.size()-1 ? ToolsUtil.dip2px(thisActivity, 20) : 0;
			detailLayout.setLayoutParams(lp);
			
			// Groups without a detail list return here, before the nested entries are rebuilt.
			if(item.vaccineList == null){
				return convertView;
			}
			
			// Entries are rebuilt on every bind because the row view may be recycled from another
			// group.
			detailLayout.removeAllViews();
			for(int i=0; i<item.vaccineList.size();i++){
				VaccineImmuneDetail detail = item.vaccineList.get(i);
				View descView = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_mine_desc_item, null);
				TextView vNameTv = (TextView)descView.findViewById(R.id.vaccine_desc_name);
				TextView vTypeTv = (TextView)descView.findViewById(R.id.vaccine_desc_type);
				vNameTv.setText(detail.name);
				
				// isFree 0 is labelled 一类 and 1 is labelled 二类; any other value keeps the text
				// from the inflated layout.
				if(detail.isFree == 0){
					vTypeTv.setText("一类");
				}else if(detail.isFree == 1){
					vTypeTv.setText("二类");
				}
				
				// The detail is stored as the view's tag, so the click handler reads the tapped
				// entry's own detail rather than a loop variable.
				descView.setTag(detail);
				descView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						VaccineImmuneDetail item = (VaccineImmuneDetail)v.getTag();
						Intent intent = new Intent(thisActivity, VaccineDetailActivity.class);
						// The detail screen is opened with nameS, not the name shown in the entry.
						intent.putExtra("vaccineName", item.nameS);
						thisActivity.startActivity(intent);
					}
					
				});
				
				detailLayout.addView(descView);
			}
			return convertView;
		}
		
	}
	

}
