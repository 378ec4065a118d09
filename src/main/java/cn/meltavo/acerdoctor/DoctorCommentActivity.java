/*
 * Lets a user rate a doctor from a message and send that rating to a remote "evaluation" task.
 * onCreate reads a MessageInfo from the intent extras. initView then binds the views and calls
 * updateView, which fills the doctor header and, through updateCommentChoose, the six tag labels
 * for the current score. Tapping a rating row changes score, clears every tag selection and
 * relabels the tags, while tapping a tag flips a Boolean stored as that view's tag and restyles
 * all six. submitComment joins the selected tag texts with getChooseAdvice and sends them with the
 * score and the free text, hiding the shared loading dialog when the task ends.
 */
package cn.meltavo.acerdoctor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.MessageInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DoctorCommentActivity extends BaseActivity implements View.OnClickListener {

	private TextView topTitle;
	private Button btnReturn;
	/**
	 * Doctor and conversation data passed in the intent extras under "messageInfo". It stays null
	 * when there are no extras; the header then keeps its layout content and submitComment refuses
	 * to send.
	 */
	private MessageInfo messageInfo;
	
	/**
	 * One dialog shown while a submission runs; the task callbacks hide it and onDestroy dismisses
	 * it.
	 */
	private LoadingDialog dialog;
	
	
	private CircleImageView logoIv;
	private TextView nameTv;
	private TextView departmentTv;
	private Button btnConfirm;
	private EditText commentDescEt;
	
	/**
	 * Icons and captions of the three rating rows; after any row tap onClick styles exactly one
	 * row as selected and the other two as plain.
	 */
	private ImageView manyi1Logo; //全满意
	private ImageView manyi2Logo; //满意
	private ImageView manyi3Logo; //不满意
	
	private TextView manyi1Tv; //全满意
	private TextView manyi2Tv; //满意
	private TextView manyi3Tv; //不满意
	
	/**
	 * Six selectable tag labels whose text depends on score. Each view's tag holds a Boolean
	 * selection flag, and every reader casts it with (Boolean), so the flag must be set before
	 * anything reads it.
	 */
	private TextView commentType1Tv;
	private TextView commentType2Tv;
	private TextView commentType3Tv;
	private TextView commentType4Tv;
	private TextView commentType5Tv;
	private TextView commentType6Tv;
	
	/**
	 * Current rating, one of 10, 8 or 6, sent unchanged as the "score" parameter. It starts at 10,
	 * so the first updateCommentChoose shows the first label set.
	 */
	private int score = 10;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_comment);
        
        // Extras may be missing, in which case messageInfo is left null.
        Bundle bd = getIntent().getExtras();
        if (bd != null)
        {
            messageInfo = (MessageInfo) bd.get("messageInfo");
        }
        
        // Created before initView so the dialog already exists when the confirm button can be
        // tapped.
        dialog = new LoadingDialog(DoctorCommentActivity.this);
        
        initView();
    }
    
    private void initView()
    {
        topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("医生评价");
		
		logoIv = (CircleImageView)findViewById(R.id.doctor_detail_logo);
    	nameTv = (TextView)findViewById(R.id.doctor_detail_name);
    	departmentTv = (TextView)findViewById(R.id.doctor_detail_department);
    	
    	btnConfirm = (Button)findViewById(R.id.btn_comment_confirm_doctor);
    	btnConfirm.setOnClickListener(this);
    	
    	commentDescEt = (EditText)findViewById(R.id.doctor_comment_desc_tv);
    	
    	manyi1Logo = (ImageView)findViewById(R.id.doctor_comment_feichang_logo);
    	manyi2Logo = (ImageView)findViewById(R.id.doctor_comment_manyi_logo);
    	manyi3Logo = (ImageView)findViewById(R.id.doctor_comment_buman_logo);
    	manyi1Tv = (TextView)findViewById(R.id.doctor_comment_feichang_tv);
    	manyi2Tv = (TextView)findViewById(R.id.doctor_comment_manyi_tv);
    	manyi3Tv = (TextView)findViewById(R.id.doctor_comment_buman_tv);
    	
    	commentType1Tv = (TextView)findViewById(R.id.doctor_comment_type_1);
    	commentType2Tv = (TextView)findViewById(R.id.doctor_comment_type_2);
    	commentType3Tv = (TextView)findViewById(R.id.doctor_comment_type_3);
    	commentType4Tv = (TextView)findViewById(R.id.doctor_comment_type_4);
    	commentType5Tv = (TextView)findViewById(R.id.doctor_comment_type_5);
    	commentType6Tv = (TextView)findViewById(R.id.doctor_comment_type_6);
    	// Every flag must start as false here, before updateView runs, because updateCommentChoose
    	// and onClick unbox getTag() as Boolean and a null tag would fail there.
    	commentType1Tv.setTag(false);
    	commentType2Tv.setTag(false);
    	commentType3Tv.setTag(false);
    	commentType4Tv.setTag(false);
    	commentType5Tv.setTag(false);
    	commentType6Tv.setTag(false);
    	
    	commentType1Tv.setOnClickListener(this);
    	commentType2Tv.setOnClickListener(this);
    	commentType3Tv.setOnClickListener(this);
    	commentType4Tv.setOnClickListener(this);
    	commentType5Tv.setOnClickListener(this);
    	commentType6Tv.setOnClickListener(this);
    	
    	// The rating rows are whole layouts, so a tap anywhere in a row selects that rating.
    	findViewById(R.id.doctor_comment_feichang_layout).setOnClickListener(this);
    	findViewById(R.id.doctor_comment_manyi_layout).setOnClickListener(this);
    	findViewById(R.id.doctor_comment_buman_layout).setOnClickListener(this);
    	
    	// Runs last because it reads the views and tag flags set up above.
    	updateView();
    }
    
    private void updateView()
    {
    	if (messageInfo != null)
    	{
    		// Skips the image request for a null or empty URI, leaving whatever the layout shows
    		// in logoIv.
    		if (messageInfo.fromHeadImgUri != null && messageInfo.fromHeadImgUri.length() != 0)
    		{
    			ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setSize(120, 120)
                .build();
    			// The drawable loads asynchronously at 120 by 120. Only a non-null drawable from
    			// onSuccess replaces the logo; cancel and error leave it unchanged.
    			x.image().loadDrawable(messageInfo.fromHeadImgUri, imageOptions, new Callback.CommonCallback<Drawable>() {

    				@Override
    				public void onCancelled(Callback.CancelledException cex) {
    				}

    				@Override
    				public void onError(Throwable ex, boolean isOnCallback) {
    				}

    				@Override
    				public void onFinished() {
    				}

    				@Override
    				public void onSuccess(Drawable drawable) {
    					if (drawable != null)
    					{
    						logoIv.setImageDrawable(drawable);
    					}
    				}
    				
    			});
    		}
    		
    		nameTv.setText(messageInfo.from_doctor_name);
    		// The department line is fixed text and does not come from messageInfo.
    		departmentTv.setText("元宝儿童医生");
    	}
    	
    	// Runs even when messageInfo is null so the tag labels always match the initial score.
    	updateCommentChoose();
    }
    
    
    
    private void updateCommentChoose()   //设置评价选择项
    {
    	//按评分情况填写选择项
    	switch (score) {
		case 10:   //全满意
			commentType3Tv.setVisibility(View.VISIBLE);
			commentType6Tv.setVisibility(View.VISIBLE);
			commentType1Tv.setText("非常专业");
			commentType2Tv.setText("回复很及时");
			commentType3Tv.setText("态度非常好");
			commentType4Tv.setText("非常敬业");
			commentType5Tv.setText("意见很有帮助");
			commentType6Tv.setText("非常清楚");
			break;
		case 8:   //满意
			commentType3Tv.setVisibility(View.INVISIBLE);
			commentType6Tv.setVisibility(View.INVISIBLE);
			commentType1Tv.setText("希望更热情");
			commentType2Tv.setText("希望讲解更透彻");
			commentType4Tv.setText("希望回复更快");
			commentType5Tv.setText("希望更细致");
			break;
		case 6:   //不满意
			commentType3Tv.setVisibility(View.VISIBLE);
			commentType6Tv.setVisibility(View.VISIBLE);
			commentType1Tv.setText("感觉不专业");
			commentType2Tv.setText("不友好");
			commentType3Tv.setText("完全听不懂");
			commentType4Tv.setText("没有帮助");
			commentType5Tv.setText("等好久没回复");
			commentType6Tv.setText("不细致");
			break;
		default:
			break;
		}
    	
    	// The six blocks below restyle each label from its flag: selected labels get the select
    	// background and the title colour, the rest get the plain background and grey. Calling
    	// this after any flag change therefore keeps the look in step with the flags.
    	boolean  selected = (Boolean)commentType1Tv.getTag();
    	if (selected)
    	{
    		commentType1Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
    		commentType1Tv.setTextColor(res.getColor(R.color.font_title));
    	}
    	else
    	{
    		commentType1Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
    		commentType1Tv.setTextColor(res.getColor(R.color.font_gray));
    	}
    	
    	selected = (Boolean)commentType2Tv.getTag();
    	if (selected)
    	{
    		commentType2Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
    		commentType2Tv.setTextColor(res.getColor(R.color.font_title));
    	}
    	else
    	{
    		commentType2Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
    		commentType2Tv.setTextColor(res.getColor(R.color.font_gray));
    	}
    	
    	selected = (Boolean)commentType3Tv.getTag();
    	if (selected)
    	{
    		commentType3Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
    		commentType3Tv.setTextColor(res.getColor(R.color.font_title));
    	}
    	else
    	{
    		commentType3Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
    		commentType3Tv.setTextColor(res.getColor(R.color.font_gray));
    	}
    	
    	selected = (Boolean)commentType4Tv.getTag();
    	if (selected)
    	{
    		commentType4Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
    		commentType4Tv.setTextColor(res.getColor(R.color.font_title));
    	}
    	else
    	{
    		commentType4Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
    		commentType4Tv.setTextColor(res.getColor(R.color.font_gray));
    	}
    	
    	selected = (Boolean)commentType5Tv.getTag();
    	if (selected)
    	{
    		commentType5Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
    		commentType5Tv.setTextColor(res.getColor(R.color.font_title));
    	}
    	else
    	{
    		commentType5Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
    		commentType5Tv.setTextColor(res.getColor(R.color.font_gray));
    	}
    	
    	selected = (Boolean)commentType6Tv.getTag();
    	if (selected)
    	{
    		commentType6Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
    		commentType6Tv.setTextColor(res.getColor(R.color.font_title));
    	}
    	else
    	{
    		commentType6Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
    		commentType6Tv.setTextColor(res.getColor(R.color.font_gray));
    	}
    }
    
    /**
     * Clears all six selection flags without restyling, so callers run updateCommentChoose
     * afterwards to refresh the look.
     */
    private void resetChoose()  //reset评论item
    {
    	commentType1Tv.setTag(false);
    	commentType2Tv.setTag(false);
    	commentType3Tv.setTag(false);
    	commentType4Tv.setTag(false);
    	commentType5Tv.setTag(false);
    	commentType6Tv.setTag(false);
    }
    
    /**
     * Builds the "advice" value by appending the text of each selected label, in order 1 to 6 and
     * each preceded by a comma, then removing the first comma. For example, with labels 2 and 5
     * selected under score 10 the builder holds ",回复很及时,意见很有帮助" and the result is "回复很及时,意见很有帮助".
     * With nothing selected the result is an empty string.
     */
    private String getChooseAdvice()  //获取所有的评论选项
    {
    	StringBuilder sb = new StringBuilder();
    	
    	boolean selected;
    	selected = (Boolean)commentType1Tv.getTag();
    	if (selected)
    	{
    		sb.append("," + commentType1Tv.getText().toString());
    	}
    	
    	selected = (Boolean)commentType2Tv.getTag();
    	if (selected)
    	{
    		sb.append("," + commentType2Tv.getText().toString());
    	}
    	
    	selected = (Boolean)commentType3Tv.getTag();
    	if (selected)
    	{
    		sb.append("," + commentType3Tv.getText().toString());
    	}
    	
    	selected = (Boolean)commentType4Tv.getTag();
    	if (selected)
    	{
    		sb.append("," + commentType4Tv.getText().toString());
    	}
    	
    	selected = (Boolean)commentType5Tv.getTag();
    	if (selected)
    	{
    		sb.append("," + commentType5Tv.getText().toString());
    	}
    	
    	selected = (Boolean)commentType6Tv.getTag();
    	if (selected)
    	{
    		sb.append("," + commentType6Tv.getText().toString());
    	}

    	String result = sb.toString();
    	// replaceFirst takes a regular expression, but a lone comma matches itself literally, so
    	// only the leading separator is removed.
    	if (result.startsWith(","))
    	{
    		result = result.replaceFirst(",", "");
    	}
    	
    	return result;
    }
    
    
    @Override
    protected void onDestroy() {
    	// Dismissed as the activity is destroyed; the task callbacks only hide it.
    	if (dialog != null)
    	{
    		dialog.dismiss();
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// When this activity runs inside a parent activity, the back action goes to the parent so
    	// the parent decides what closes. Otherwise the default back behaviour applies.
    	if (getParent() != null)
    	{
    		getParent().onBackPressed();
    	}
    	else
    	{
    		super.onBackPressed();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    private void submitComment()
    {
    	// Without messageInfo there is no doctor id or times value to send, so a toast is shown
    	// and no request starts.
    	if (messageInfo == null)
    	{
    		Toast.makeText(thisActivity, "医生参数丢失", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	ParamMap params = new ParamMap();
    	// The user id comes from ToolsUtil.getUserInfo; the other values come from messageInfo,
    	// the current score and the form.
    	params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
    	params.put("doctorId", messageInfo.from_doctor_id);
    	params.put("score", score);
    	if (commentDescEt.getText().toString() != null)
    	{
    		params.put("desc", commentDescEt.getText().toString());
    	}
    	else
    	{
    		params.put("desc", "");
    	}
    	// Only labels whose flag is true are included. Under score 8, hidden labels 3 and 6 stay
    	// out, because the rating change cleared their flags and invisible views receive no taps.
    	params.put("advice", getChooseAdvice());
    	params.put("times", messageInfo.times);
    	
    	
    	if (dialog != null)
    	{
    		dialog.setMessage("加载中...");
    		dialog.show();
    	}
    	
    	// Sends params to the "evaluation" task. Both onFinished and onError hide the dialog
    	// before reporting the outcome.
    	new CommAsyncTask(thisActivity, "evaluation", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public void onFinished(ParamMap param) {
				if (dialog != null)
				{
					dialog.hide();
				}
				
				if (param != null)
				{
					// Only a status of exactly 1 counts as success. A missing status reads as 0
					// and, like a null result, is reported as a failure.
					int status = param.getInt("status", 0);
					if (status == 1)  //success
					{
						Toast.makeText(thisActivity, "评价成功", Toast.LENGTH_SHORT).show();
						// After success the screen closes through onBackPressed, which also covers
						// the case of running inside a parent activity.
						onBackPressed();
					}
					else
					{
						Toast.makeText(thisActivity, "评价失败", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(thisActivity, "评价失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public boolean onPre() {
				return true;
			}
			
			@Override
			public void onError(String err) {
				if (dialog != null)
				{
					dialog.hide();
				}
				// The task's error text is shown to the user as it is.
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
		}).execute(params);
		
    	
    }
    

    
    @Override
	public void onClick(View v) {
    	
    	// Each rating row sets score, styles its own icon and caption as selected and the other
    	// two as plain, then clears the flags and relabels. The order matters because
    	// updateCommentChoose restyles from the flags that were just cleared.
    	switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_comment_confirm_doctor:   //commit
			submitComment();
			break;
		case R.id.doctor_comment_feichang_layout:   //非常满意
			manyi1Logo.setBackgroundResource(R.drawable.icon_comment_feichang_select);
			manyi1Tv.setTextColor(res.getColor(R.color.font_title));
			manyi2Logo.setBackgroundResource(R.drawable.icon_comment_manyi);
			manyi2Tv.setTextColor(res.getColor(R.color.font_gray));
			manyi3Logo.setBackgroundResource(R.drawable.icon_comment_buman);
			manyi3Tv.setTextColor(res.getColor(R.color.font_gray));
			score = 10;
			resetChoose();
			updateCommentChoose();
			break;
		case R.id.doctor_comment_manyi_layout:   //满意
			manyi1Logo.setBackgroundResource(R.drawable.icon_comment_feichang);
			manyi1Tv.setTextColor(res.getColor(R.color.font_gray));
			manyi2Logo.setBackgroundResource(R.drawable.icon_comment_manyi_select);
			manyi2Tv.setTextColor(res.getColor(R.color.font_title));
			manyi3Logo.setBackgroundResource(R.drawable.icon_comment_buman);
			manyi3Tv.setTextColor(res.getColor(R.color.font_gray));
			score = 8;
			resetChoose();
			updateCommentChoose();
			break;
		case R.id.doctor_comment_buman_layout:   //不满意
			manyi1Logo.setBackgroundResource(R.drawable.icon_comment_feichang);
			manyi1Tv.setTextColor(res.getColor(R.color.font_gray));
			manyi2Logo.setBackgroundResource(R.drawable.icon_comment_manyi);
			manyi2Tv.setTextColor(res.getColor(R.color.font_gray));
			manyi3Logo.setBackgroundResource(R.drawable.icon_comment_buman_select);
			manyi3Tv.setTextColor(res.getColor(R.color.font_title));
			score = 6;
			resetChoose();
			updateCommentChoose();
			break;
		case R.id.doctor_comment_type_1:
			// Each tag case flips only its own flag and then restyles all six labels. The other
			// labels keep their flags, so several tags can be selected at once.
			boolean selected = (Boolean)commentType1Tv.getTag();
			if (selected)
			{
				commentType1Tv.setTag(false);
			}
			else
			{
				commentType1Tv.setTag(true);
			}
			updateCommentChoose();
			break;
		case R.id.doctor_comment_type_2:
			selected = (Boolean)commentType2Tv.getTag();
			if (selected)
			{
				commentType2Tv.setTag(false);
			}
			else
			{
				commentType2Tv.setTag(true);
			}
			updateCommentChoose();
			break;
		case R.id.doctor_comment_type_3:
			selected = (Boolean)commentType3Tv.getTag();
			if (selected)
			{
				commentType3Tv.setTag(false);
			}
			else
			{
				commentType3Tv.setTag(true);
			}
			updateCommentChoose();
			break;
		case R.id.doctor_comment_type_4:
			selected = (Boolean)commentType4Tv.getTag();
			if (selected)
			{
				commentType4Tv.setTag(false);
			}
			else
			{
				commentType4Tv.setTag(true);
			}
			updateCommentChoose();
			break;
		case R.id.doctor_comment_type_5:
			selected = (Boolean)commentType5Tv.getTag();
			if (selected)
			{
				commentType5Tv.setTag(false);
			}
			else
			{
				commentType5Tv.setTag(true);
			}
			updateCommentChoose();
			break;
		case R.id.doctor_comment_type_6:
			selected = (Boolean)commentType6Tv.getTag();
			if (selected)
			{
				commentType6Tv.setTag(false);
			}
			else
			{
				commentType6Tv.setTag(true);
			}
			updateCommentChoose();
			break;
		default:
			break;
		}
	}

	
}
