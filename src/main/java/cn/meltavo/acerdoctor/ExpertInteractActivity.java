/*
 * Shows one expert live-session course: its topic, its description and the presenting doctor with
 * a photo. onCreate reads the isCardIn flag, builds the views with the content hidden, and then
 * getVideoCourse shows a loading dialog and calls the "getVideoCourse" remote method with no
 * parameters. A non-null reply fills videoCourse, and updateView makes the scroll area visible.
 * The join button then opens WebTurnViewActivity with the course url, unless isCardIn disabled it.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.VideoCourse;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 专家直播互动
 * 
 */
public class ExpertInteractActivity extends BaseActivity implements View.OnClickListener {

	private TextView topTitle;
	private Button btnReturn;
	private LoadingDialog dialog;
	
	private TextView topicTv, videoDescTv, doctorNameTv, doctorDescTv;
	private ImageView doctorLogoIv;
	private View scView;
	
	private VideoCourse videoCourse;
	/**
	 * Set from the "isCardIn" extra. When true, the join button is disabled and gets no click
	 * listener.
	 */
	private boolean isCardIn = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.expert_interact);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isCardIn = bundle.getBoolean("isCardIn", false);
		}
		
		initView();
		getVideoCourse();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		dialog = new LoadingDialog(this);
		
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(Button.VISIBLE);
		btnReturn.setOnClickListener(this);

		topTitle.setText("专家直播互动");
		scView = findViewById(R.id.scrollview);
		// The content stays hidden until a course has loaded, so empty labels never show.
		scView.setVisibility(View.INVISIBLE);
		
		if (isCardIn) {
			findViewById(R.id.expert_interact_inter_submit_btn).setEnabled(false);
		} else {
			findViewById(R.id.expert_interact_inter_submit_btn).setOnClickListener(this);
		}
		
		topicTv = (TextView) findViewById(R.id.expert_interact_topic_tv);
		videoDescTv = (TextView) findViewById(R.id.expert_interact_videoDesc_tv);
		doctorNameTv = (TextView) findViewById(R.id.expert_interact_doctor_tv);
		doctorDescTv = (TextView) findViewById(R.id.expert_interact_doctor_desc_tv);
		doctorLogoIv = (ImageView) findViewById(R.id.expert_interact_doctor_logo);
	}

	private void updateView() {

		if (videoCourse != null) {
			scView.setVisibility(View.VISIBLE);
			topicTv.setText(videoCourse.topic);
			videoDescTv.setText(videoCourse.videoDesc);
			doctorNameTv.setText("主讲医生：" + videoCourse.name);
			doctorDescTv.setText(videoCourse.desc);
			
			// The photo is requested only for a non-empty URI; otherwise the ImageView keeps its
			// layout default.
			if (videoCourse.headImgUri != null && videoCourse.headImgUri.length() != 0) {
				// The decode size is a square of 120 dp converted to pixels for this screen.
				int size = ToolsUtil.dip2px(thisActivity, 120.0F);

				// setIgnoreGif(false) keeps GIF support on, so an animated head image is not
				// dropped.
				ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false)
						.setSize(size, size).build();

				// xUtils loads the image asynchronously and sets it on the ImageView when it
				// arrives.
				x.image().bind(doctorLogoIv, videoCourse.headImgUri, imageOptions);
			}
			
		} else {
			scView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {

		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	private void getVideoCourse() {
		ParamMap params = new ParamMap();

		dialog.show();
		CommAsyncTask task = new CommAsyncTask(thisActivity, "getVideoCourse",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						
						// The dialog is hidden rather than dismissed, so onDestroy can still
						// dismiss it later.
						if (dialog != null) {
							dialog.hide();
						}
						
						// A null reply only hides the dialog, and the content stays invisible.
						if (param != null) {
							videoCourse = new VideoCourse();
							videoCourse.loadFromServerData(param);
							
							updateView();
						}
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean onPre() {
						return true;
					}
				});

		task.execute(params);
	}

	@Override
	protected void onDestroy() {
		
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.expert_interact_inter_submit_btn:
			
			// Opens the course url in the in-app web screen, passed under the "url" extra.
			Intent intent = new Intent(thisActivity, WebTurnViewActivity.class);
			intent.putExtra("url", videoCourse.url);
			startActivity(intent); 
			break;
		default:
			break;
		}
	}
}
