/*
 * Shows a chat between the signed-in user and doctors, and lets the user send text, image, voice
 * or location messages. initData seeds dataList from a per-user cache. loadData then refreshes
 * dataList from the server, saves it back to the cache and redraws the list through updateView and
 * ChatAdapter. submitChatContent posts one outgoing message built from shared fields (imgData, the
 * recorder file, the location fields), appends a local copy on success and reloads. Voice capture
 * is driven by the press-to-talk touch listener, a 200 ms Timer and two Handlers that share the
 * static recodeTime and voiceValue. A non-zero "times" extra turns the screen into a read-only
 * history view that uses a different server method.
 */
package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.PlayerUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.MessageInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;

import com.example.androidlamemp3.RecorderAndPlayUtil;
import com.renvotec.view.widget.ActionSheetDialog;
import com.renvotec.view.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.renvotec.view.widget.ActionSheetDialog.SheetItemColor;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshBase.Mode;
import com.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint("NewApi")
public class AskDoctorChatActivity extends BaseActivity implements OnClickListener,
	OnSharedPreferenceChangeListener, OnLongClickListener {
	private static final String tag = AskDoctorChatActivity.class.getSimpleName();
	
	/**
	 * Built over the same ArrayList object as dataList, so edits to dataList appear after
	 * notifyDataSetChanged.
	 */
	private ChatAdapter adapter;
	private PullToRefreshListView listView;
	private EditText contentTv;
	private TextView topTitle;
	private View addContentView;
	private Button btnSend;
	private Button btnAdd;
	private Button btnChangeType;
	private Button btnReturn;
	private Button btnSpeakPress;
	
	/**
	 * 0 shows the text box, 1 shows the press-to-talk button; the change-type button flips between
	 * them.
	 */
	private int addContentType = 0;
	/**
	 * Holds MessageInfo rows, oldest first. Older pages are inserted at index 0, so index 0
	 * supplies minId and the last index is the row updateView scrolls to.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private LoadingDialog loadingDialog;
	private UserInfo info;
	/**
	 * Set before each request and cleared in both onFinished and onError, so a load requested
	 * while another runs is dropped, not queued.
	 */
	private boolean isDoing = false;
	
	/**
	 * 0 means live chat. Any other value hides the input bar and is sent as "times" to
	 * getMsgByTimes.
	 */
	private int times = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_doctor_chat);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			times = bundle.getInt("times", 0);
		}
		this.loadingDialog = new LoadingDialog(this);
		// Must run before initData and initView, because the cache key and the requests read
		// info.userId.
		info = ToolsUtil.getUserInfo(thisActivity);
		initData();
		initView();
		initRecorderData();
		
		// Lets onSharedPreferenceChanged reload on new-message signals; onDestroy unregisters it.
		ShareDataLocal.getInstance(thisActivity).register(this);
	}
	
	/**
	 * True from a press that started a recording until initRecording or the MAX_TIME stop clears
	 * it; ACTION_UP and ACTION_CANCEL only tear down when it is set.
	 */
	private boolean mIsRecording = false;
	/**
	 * Set when recording starts and cleared by the timer at 2000 ms; the recorder handler's case 2
	 * reads it to delete a short file.
	 */
	private boolean mIsLittleTime = false;
	/**
	 * Set only by the timer's MAX_TIME stop and consumed by the recorder handler's case 2.
	 */
	private boolean mIsSendVoice = false;
	private RecorderAndPlayUtil mRecorder = null;
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	/**
	 * Non-null for one second after a press starts recording; while set, ACTION_DOWN starts
	 * nothing new.
	 */
	private Thread mDelayedThread = null;
	/**
	 * In seconds. The timer stops at 31000 ms, because 31000 / 1000 = 31 > 30, while 30800 / 1000
	 * = 30 is not.
	 */
	private static int MAX_TIME = 30;
	private static int MIN_TIME = 1;
	/**
	 * Milliseconds counted in 200 ms timer steps, not read from a clock, so every length is a
	 * multiple of 200. It is written on the timer thread and read on the UI thread.
	 */
	private static long recodeTime = 0;
	/**
	 * Latest level from the recorder, copied on each tick and read by setVoiceDialogImage on the
	 * UI thread.
	 */
	private static int voiceValue = 0;
	
	/**
	 * Cancels the timer and task before stopping the recorder, so no later tick reads the level or
	 * counts time. mTimer and mTimerTask must already exist, which holds only after a press has
	 * started recording.
	 */
	private void initRecording() {
		mTimer.cancel();
		mTimerTask.cancel();
		mRecorder.stopRecording();
		mIsRecording = false;
	}
	
	/**
	 * The no-argument Handler binds to the thread running onCreate, the UI thread, so its toasts
	 * and teardown run there. Codes -1 to -7 report failures, and each one stops recording the
	 * same way with its own toast.
	 */
	private void initRecorderData() {
		mRecorder = new RecorderAndPlayUtil();
		mRecorder.getRecorder().setHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					initRecording();
					Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					initRecording();
					Toast.makeText(getApplicationContext(), "创建音频文件出错", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					initRecording();
					Toast.makeText(getApplicationContext(), "初始化录音器出错", Toast.LENGTH_SHORT).show();
					break;
				case -4:
					initRecording();
					Toast.makeText(getApplicationContext(), "录音的时候出错", Toast.LENGTH_SHORT).show();
					break;
				case -5:
					initRecording();
					Toast.makeText(getApplicationContext(), "编码出错", Toast.LENGTH_SHORT).show();
					break;
				case -6:
					initRecording();
					Toast.makeText(getApplicationContext(), "文件写入出错", Toast.LENGTH_SHORT).show();
					break;
				case -7:
					initRecording();
					Toast.makeText(getApplicationContext(), "文件流关闭出错", Toast.LENGTH_SHORT).show();
					break;
				// Only the MAX_TIME stop sets mIsSendVoice. If the recording is also still marked
				// short, its file is deleted. The flag is reset, so a later code 2 does nothing.
				case 2:
					if (mIsSendVoice) {
						mIsSendVoice = false;
						if (mIsLittleTime) {
							if (mRecorder.getRecorderPath() != null) {
								File file = new File(mRecorder.getRecorderPath());
								file.delete();
							}
							Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
						}
						
					}
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * The key is the CRC64 of "KEY_ASK_DOCTOR_DATA_LIST" plus the user id, the same key loadData
	 * saves under. A missing cache becomes an empty list, so the size checks in initView and the
	 * adapter have a list to work on.
	 */
	private void initData() {
		String key = "KEY_ASK_DOCTOR_DATA_LIST" + info.userId;
		long crc64Key = CacheService.Crc64Long(key);
		dataList = CacheService.loadCachedDataList(crc64Key);
		if(dataList == null) {
			dataList = new ArrayList<Parcelable>();
		}
	}
	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_title);
		
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		
		// Live chat shows the input bar; history mode hides it, so nothing can be sent there.
		if(times == 0){
			topTitle.setText("与医生对话");
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		} else {
			topTitle.setText("消息详情");
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
		
		addContentView = findViewById(R.id.ask_doctor_add_send_content_layout);
		
		btnAdd = (Button) findViewById(R.id.btn_asc_doctor_add_content);
		btnAdd.setOnClickListener(this);
		
		btnChangeType = (Button) findViewById(R.id.btn_asc_doctor_change_type);
		btnChangeType.setOnClickListener(this);
		
		btnSend = (Button) findViewById(R.id.btn_asc_doctor_send_content);
		btnSend.setOnClickListener(this);
		
		findViewById(R.id.btn_ask_doctor_add_picture).setOnClickListener(this);
		findViewById(R.id.btn_ask_doctor_add_location).setOnClickListener(this);
		
		btnSpeakPress = (Button) findViewById(R.id.btn_asc_doctor_speak_press);
		btnSpeakPress.setOnTouchListener(speakTouch);
		
		
		contentTv = (EditText) findViewById(R.id.ask_doctor_content_tv);
		contentTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box shows the add button and a non-empty one shows send.
				// submitChatContent still checks for empty text on its own.
				if (s == null || s.length() == 0) {
					btnAdd.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				} else {
					btnAdd.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Passes dataList itself, not a copy; loadData's in-place edits are what the adapter
		// draws.
		adapter = new ChatAdapter(AskDoctorChatActivity.this, dataList);
		
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only pulling from the top loads anything; loadData(true) asks for messages older
				// than the first row.
				switch (refreshView.mCurrentMode) {
				case PULL_FROM_START:
					loadData(true);
					break;
				case PULL_FROM_END:
					break;
				default:
					break;
				}
				
			}
		});

		ToolsUtil.hideInput(thisActivity);
		listView.setAdapter(adapter);
		// With no cache, a pull refresh from the start is started; on that path loadData(true)
		// with an empty list sends no minId and fills the list. With cached rows, the list jumps
		// to the newest row and loadData(false) replaces the rows with the server's list.
		if (dataList.size() == 0) {
			listView.setMode(Mode.PULL_FROM_START);
			listView.doPullRefreshing();
		} else {
			if (dataList != null && dataList.size() != 0) {
				listView.getRefreshableView().setSelection(dataList.size() - 1);
			}
			
			listView.setMode(Mode.PULL_FROM_START);
			loadData(false);
		}
		
	}
	

	/**
	 * A new dialog is built on every press; ACTION_UP, ACTION_CANCEL and voiceHandler dismiss
	 * whichever is current.
	 */
	private Dialog recorderDialog;
	/**
	 * 按住讲话 显示dialog
	 */
	private void showVoiceDialog() {
		// dialog_img is taken from this dialog, so it must be shown before any timer tick calls
		// setVoiceDialogImage.
		recorderDialog = new Dialog(thisActivity, R.style.DialogStyle);
		recorderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recorderDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recorderDialog.setContentView(R.layout.my_voice_dialog);
		dialog_img = (ImageView) recorderDialog.findViewById(R.id.dialog_img);
		recorderDialog.show();
		
	}
	
	private ImageView dialog_img;
	/**
	 * Maps voiceValue to one of 14 frames. Bands are 5 wide up to 35, then 35–50, 50–70 and 70–80,
	 * then 5 wide again to 95. For example, 42 gives frame 08, 72 gives 10, 100 gives 14, and any
	 * value below 5, negatives included, gives 01.
	 */
	private void setVoiceDialogImage() {
		if (voiceValue < 5) {
			dialog_img.setImageResource(R.drawable.record_animate_01);
		}else if (voiceValue >= 5 && voiceValue < 10) {
			dialog_img.setImageResource(R.drawable.record_animate_02);
		}else if (voiceValue >= 10 && voiceValue < 15) {
			dialog_img.setImageResource(R.drawable.record_animate_03);
		}else if (voiceValue >= 15 && voiceValue < 20) {
			dialog_img.setImageResource(R.drawable.record_animate_04);
		}else if (voiceValue >= 20 && voiceValue < 25) {
			dialog_img.setImageResource(R.drawable.record_animate_05);
		}else if (voiceValue >= 25 && voiceValue < 30) {
			dialog_img.setImageResource(R.drawable.record_animate_06);
		}else if (voiceValue >= 30 && voiceValue < 35) {
			dialog_img.setImageResource(R.drawable.record_animate_07);
		}else if (voiceValue >= 35 && voiceValue < 50) {
			dialog_img.setImageResource(R.drawable.record_animate_08);
		}else if (voiceValue >= 50 && voiceValue < 70) {
			dialog_img.setImageResource(R.drawable.record_animate_09);
		}else if (voiceValue >= 70 && voiceValue < 80) {
			dialog_img.setImageResource(R.drawable.record_animate_10);
		}else if (voiceValue >= 80 && voiceValue < 85) {
			dialog_img.setImageResource(R.drawable.record_animate_11);
		}else if (voiceValue >= 85 && voiceValue < 90) {
			dialog_img.setImageResource(R.drawable.record_animate_12);
		}else if (voiceValue >= 90 && voiceValue < 95) {
			dialog_img.setImageResource(R.drawable.record_animate_13);
		}else if (voiceValue >= 95) {
			dialog_img.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	/**
	 * Created during field initialisation on the UI thread, so the timer thread can hand it view
	 * updates. what 0 redraws the level frame; what 1 resets the button and dialog after the
	 * MAX_TIME stop.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setVoiceDialogImage();
				break;
			case 1:
				btnSpeakPress.setText("按住 说话");
				btnSpeakPress.setBackgroundResource(R.drawable.input_bg_wihte);
				if (recorderDialog.isShowing()) {
					recorderDialog.dismiss();
				}
				break;
			default:
				break;
			}
			
		};
	};
	
	private  MediaPlayer mediaPlayer;
	
	
	/**
	 * Press starts recording, release stops it and sends if long enough, cancel stops without
	 * sending. Returning false lets the Button's own touch handling run; as a clickable view it
	 * goes on to receive the matching UP or CANCEL.
	 */
	OnTouchListener speakTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("--------------------ACTION_DOWN");
				// The dialog and pressed look are shown on every press, even when the guard below
				// blocks a new recording.
				btnSpeakPress.setBackgroundResource(R.drawable.input_bg_gray);
				btnSpeakPress.setText("松开 结束");
				showVoiceDialog();
				
				// The guard thread sleeps 1000 ms and then nulls itself in finally. A new press
				// within that second does not start a second recording or timer; it only shows the
				// dialog and button state, and with recodeTime at 0 its release is too short.
				recodeTime = 0;
				if (mDelayedThread == null) {
					mDelayedThread = new Thread(new Runnable() {

						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								mDelayedThread = null;
							}
						}
					});
					mDelayedThread.start();
					
					// The flags are set before the recorder and timer start, so the first tick and
					// any recorder message see a running, still-short recording.
					mIsRecording = true;
					mIsLittleTime = true;
					System.out.println("----------------recodeTime start");
					
					// Ticks every 200 ms: updates the volume image and stops recording after MAX_TIME seconds
					mTimerTask = new TimerTask() {
						
						public void run() {
							recodeTime = recodeTime + 200;
							System.out.println("----------------recodeTime = " + recodeTime);
							// Integer division means mIsLittleTime clears only once recodeTime
							// reaches 2000 ms, because 2000 / 1000 = 2 > MIN_TIME (1). At 1800 ms,
							// 1800 / 1000 = 1 is not greater than 1, so the flag stays set.
							if (recodeTime / 1000 > MIN_TIME) {
								mIsLittleTime = false;
							}
							
							// Runs on the timer thread; the level goes through the static field
							// and the UI update through voiceHandler.
							voiceValue = mRecorder.getVoiceValue();
							Message msg = new Message();
							msg.what = 0;
							voiceHandler.sendMessage(msg);
							// Runs on the timer thread, so the toast goes through runOnUiThread.
							// mIsSendVoice is set before stopRecording so the recorder handler's
							// case 2 sees it.
							if (recodeTime / 1000 > MAX_TIME) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(thisActivity, "录音时长超过"+MAX_TIME+"秒，结束录音",
												Toast.LENGTH_SHORT).show();
									}
								});
								mIsSendVoice = true;
								mTimer.cancel();
								mTimerTask.cancel();
								mIsRecording = false;
								mRecorder.stopRecording();
								Message msgEnd = new Message();
								msgEnd.what = 1;
								voiceHandler.sendMessage(msgEnd);
							}
						}
					};
					
					
					mRecorder.startRecording();
					// A daemon Timer; the first tick comes 200 ms after the press and then every
					// 200 ms.
					mTimer = new Timer(true);
					mTimer.schedule(mTimerTask, 200, 200);
				}
				
				break;
			case MotionEvent.ACTION_UP:
				
				if (mIsRecording) {
					initRecording();
				}
				btnSpeakPress.setText("按住 说话");
				btnSpeakPress.setBackgroundResource(R.drawable.input_bg_wihte);
				if (recorderDialog.isShowing()) {
					recorderDialog.dismiss();
				}
				System.out.println("----------------recodeTime ACTION_UP = " + recodeTime);
				// Integer division in milliseconds: 800 ms gives 0 < 1 and is rejected as too
				// short, while 1200 ms gives 1 and is sent. recodeTime is reset on each press, so it
				// holds this press's recording length here, 0 for a press that started none.
				if (recodeTime / 1000 < MIN_TIME) {
					Toast.makeText(thisActivity, "录音时间太短",
							Toast.LENGTH_SHORT).show();
				} else {
					// Reads recodeTime and the recorder path. After a MAX_TIME stop, releasing
					// still sends, because recodeTime is already at least 31000.
					submitChatContent("voice");
				}
				break;
			// Recording stops and the UI resets, but nothing is sent.
			case MotionEvent.ACTION_CANCEL:
				
				if (mIsRecording) {
					initRecording();
				}
				btnSpeakPress.setText("按住 说话");
				btnSpeakPress.setBackgroundResource(R.drawable.input_bg_wihte);
				if (recorderDialog.isShowing()) {
					recorderDialog.dismiss();
				}
				break;
			}
			return false;
		}
	};
	
	/**
	 * Reassigns the adapter's list, which is normally the same object, and redraws. It scrolls to
	 * the newest row only for a full reload, so loading older messages does not jump to the
	 * bottom.
	 */
	private void updateView(boolean isGetOld) {
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();
		if (!isGetOld) {
			if (dataList != null && dataList.size() != 0) {
				listView.getRefreshableView().setSelection(
						dataList.size() - 1);
			}
		}
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, because getView shows info.nickname and info.headimgurl for the
		// user's own rows.
		info = ToolsUtil.getUserInfo(thisActivity);
		// True only while this screen is resumed; onPause and onDestroy clear it.
		App.isAskDoctorRuning = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		App.isAskDoctorRuning = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.isAskDoctorRuning = false;
		ShareDataLocal.getInstance(thisActivity).unregister(this);
	}
	
	@Override
	public void onBackPressed() {
		// When the activity is embedded in a parent activity, the parent handles back.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Requests one page. A full reload replaces dataList; with isGetOld, the page is inserted
	 * before the current first row. Both paths cache the new list and call updateView. Calls made
	 * while another load runs return at once.
	 */
	private void loadData(final boolean isGetOld) {
		if (isDoing) {
			return;
		}
		isDoing = true;
		ParamMap params = new ParamMap();
		params.put("userId", info.userId);
		String methodName = "getMsg";
		if(times != 0) {
			params.put("times", times);
			methodName = "getMsgByTimes";
		}
		// minId is the id of the current oldest row; with an empty list it is left out and the
		// request behaves like a first load.
		if (isGetOld && dataList != null && dataList.size() != 0) {
			MessageInfo msg = (MessageInfo) dataList.get(0);
			params.put("minId", msg.id);
		}
		
		new CommAsyncTask(thisActivity,
				methodName, new TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						isDoing = false;
						listView.onRefreshComplete();
						if (param.getInt("status", 0) == 1) {
							Object[] data = (Object[]) param.get("data");
							if (data != null) {
								if (isGetOld) {
									ArrayList<Parcelable> oldList = new ArrayList<Parcelable>();
									for (int i = 0; i < data.length; i++) {
										ParamMap pm = (ParamMap) data[i];
										MessageInfo item = new MessageInfo();
										item.loadFromServerData(pm);
										oldList.add(item);
									}
									// addAll at index 0 keeps the page's own order and places it
									// ahead of the rows already shown.
									dataList.addAll(0, oldList);
								} else {
									dataList.clear();
									for (int i = 0; i < data.length; i++) {
										ParamMap pm = (ParamMap) data[i];
										MessageInfo item = new MessageInfo();
										item.loadFromServerData(pm);
										dataList.add(item);
									}
								}
								// The cache is written only when a data array came back, under the
								// same key initData reads.
								long crc64Key = CacheService
										.Crc64Long("KEY_ASK_DOCTOR_DATA_LIST"
												+ info.userId);
								CacheService.saveDataList2Cache(crc64Key,
										dataList);
							}
						}
						// Runs for any status, so a rejected response still redraws and, for a
						// full reload, scrolls to the end.
						updateView(isGetOld);
					}

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						// Clearing isDoing here matters too; otherwise, after one failure, every
						// later load would return early.
						isDoing = false;
						listView.onRefreshComplete();
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT)
								.show();
					}
				}).execute(params);

	}
	
	/**
	 * JPEG bytes set by onActivityResult or setPicToView just before submitChatContent("image")
	 * reads them.
	 */
	private byte[] imgData;
	private String address;
	/**
	 * Filled from the location result; 0, 0 is treated as no location.
	 */
	private double Latitude;
	private double Longitude;
	
	/**
	 * Replaced on each submit and appended to dataList when the server accepts the message.
	 */
	private MessageInfo sendMsgInfo;
	
	/**
	 * Each type fills its own parameters and local MessageInfo. A null, empty or unknown type
	 * becomes or stays a string that matches no branch, and is posted with only userId and type.
	 */
	private void submitChatContent(String type) {
		ParamMap params = new ParamMap();
		params.put("userId", info.userId);
		sendMsgInfo = new MessageInfo();
		if(type == null || type.length() == 0) {
			type = "";
		}
		if(type.equals("text")) {
			String contentStr = contentTv.getText().toString();
			// Returns before the loading dialog appears, so nothing is shown or posted for empty
			// text.
			if (contentStr == null || contentStr.length() == 0) {
				Toast.makeText(thisActivity, "提交内容不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			params.put("content", contentStr);
			sendMsgInfo.type = "text";
			sendMsgInfo.content = contentStr;
		} else if(type.equals("image")) {
			if(imgData == null) {
				Toast.makeText(thisActivity, "图片内容为空", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			params.put("data", imgData);
			sendMsgInfo.type = "image";
		}else if (type.equals("voice")) {
			
			// Whole seconds by integer division: 4600 ms gives 4.
			params.put("duration", recodeTime / 1000);
			
			File recordFile = new File(mRecorder.getRecorderPath());
			if(recordFile == null) {
				Toast.makeText(thisActivity, "音频文件为空", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			// The whole recording is read into memory and posted as bytes.
			byte[] data = ToolsUtil.getBytesFromFile(recordFile);
			params.put("data", data);
			sendMsgInfo.type = "voice";
			sendMsgInfo.duration = (recodeTime / 1000);
		}else if(type.equals("location")) {
			// location_X carries latitude and location_Y longitude, both as strings.
			params.put("location_X", String.valueOf(Latitude));
			params.put("location_Y", String.valueOf(Longitude));
			if(address == null) {
				address = "";
			}
			params.put("address", address);
			// Whatever is in the text box goes along as the location message's content.
			String contentStr = contentTv.getText().toString();
			params.put("content", contentStr);
			sendMsgInfo.type = "location";
			sendMsgInfo.location_X = String.valueOf(Latitude);
			sendMsgInfo.location_Y = String.valueOf(Longitude);
			sendMsgInfo.content = contentStr;
		}
		
		params.put("type", type);
		// Hidden again in both onFinished and onError.
		this.loadingDialog.show();
		new CommAsyncTask(thisActivity, "sendMsgToAppServer",
				new TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						loadingDialog.hide();
						if (param.getInt("status", 0) == 1) {
							// The box is cleared only on success, so text from a failed send stays
							// for a retry.
							contentTv.setText("");
							// A missing or empty "_id" leaves the local copy's id as it was.
							String msgId = param.getString("_id", "");
							if(sendMsgInfo != null && (msgId != null && msgId.length()!=0)) {
								sendMsgInfo.id = msgId;
							}
							dataList.add(sendMsgInfo);
							updateView(false);
							// The full reload then replaces the list with the server's copy. If a
							// load is already running, isDoing drops this one, and the local copy
							// stays until the next load.
							loadData(false);
						}
						
					}

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
						loadingDialog.hide();
						
					}
				}).execute(params);
	}

	/**
	 * The first item starts the camera with output to a fixed file (request 2); the second opens
	 * the image picker (request 1). onActivityResult turns either result into an image message.
	 */
	private void showPickPhotoDialog() {
		new ActionSheetDialog(thisActivity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("用相机更换头像", SheetItemColor.Blue,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"/acer_doctor_temp.jpg")));
								startActivityForResult(intent, 2);

							}
						})
				.addSheetItem("去相册选择头像", SheetItemColor.Blue,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);

							}
						}).show();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK && data != null) {
					Uri uriPic = data.getData();
					// The picked image is decoded through ToolsUtil and stored at JPEG quality 60.
					Bitmap bitmapPic = ToolsUtil.getBitmapFromUri(thisActivity, uriPic);
					ByteArrayOutputStream streamPic = new ByteArrayOutputStream();
					bitmapPic.compress(Bitmap.CompressFormat.JPEG, 60, streamPic);
					imgData = streamPic.toByteArray();
					submitChatContent("image");
				}
				break;
			case 2:
				// The camera writes to the fixed temp file named in showPickPhotoDialog, so the
				// photo is read back from that same path. It is re-encoded at JPEG quality 50,
				// while gallery and crop images use 60.
				if (resultCode == RESULT_OK) {
					String imgPath = Environment.getExternalStorageDirectory()
							+ "/acer_doctor_temp.jpg";
					Bitmap bitmapPhoto = BitmapFactory.decodeFile(imgPath);
					ByteArrayOutputStream streamPhoto = new ByteArrayOutputStream();
					bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 50, streamPhoto);
					imgData = streamPhoto.toByteArray();
					
					submitChatContent("image");
				}
				break;
			case 3:
				// Only a non-null data intent is checked; resultCode is not consulted here.
				if (data != null) {
					setPicToView(data);
				}
				break;
			case 4:
				if(resultCode == RESULT_OK) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						// Missing extras fall back to 0 and "".
						Latitude = bundle.getDouble("Latitude", 0);
						Longitude = bundle.getDouble("Longitude", 0);
						address = bundle.getString("address", "");
						// Coordinates of exactly 0, 0 count as no location. This return and the
						// one for a cancelled picker both skip super.onActivityResult.
						if(Latitude == 0 && Longitude == 0) {
							Toast.makeText(thisActivity, "缺少位置坐标信息", Toast.LENGTH_SHORT).show();
							return;
						}
						submitChatContent("location");
					}
				} else {
					return;
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Asks a crop activity for a square image of the account_logo_size dimension, returned as a
	 * bitmap in the "data" extra under request 3, which setPicToView handles.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", res.getDimensionPixelSize(R.dimen.account_logo_size));
		intent.putExtra("outputY", res.getDimensionPixelSize(R.dimen.account_logo_size));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Reads the "data" bitmap from the result extras, stores it at JPEG quality 60 and sends it as
	 * an image. Nothing happens without extras.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			imgData = stream.toByteArray();
			
			submitChatContent("image");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_asc_doctor_add_content:
				// The attachment panel is hidden again whenever the input type is switched.
				addContentView.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_asc_doctor_send_content:
				submitChatContent("text");
				break;
			case R.id.btn_back:
				this.onBackPressed();
				break;
			case R.id.btn_asc_doctor_change_type:
				addContentView.setVisibility(View.GONE);
				// Swaps the text box and the press-to-talk button and sets the matching button
				// icon, keeping addContentType in step.
				if (addContentType == 0) {
					addContentType = 1;
					btnChangeType.setBackgroundResource(R.drawable.btn_keyboard_selector);
					contentTv.setVisibility(View.GONE);
					btnSpeakPress.setVisibility(View.VISIBLE);
					
				} else if (addContentType == 1) {
					addContentType = 0;
					btnChangeType.setBackgroundResource(R.drawable.btn_speak_selector);
					contentTv.setVisibility(View.VISIBLE);
					btnSpeakPress.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_ask_doctor_add_picture:
				showPickPhotoDialog();
				break;
			case R.id.btn_ask_doctor_add_location:
				// The chosen coordinates come back as request 4 in onActivityResult.
				Intent intent = new Intent(thisActivity, BaiduMapSetActivity.class);
				startActivityForResult(intent, 4);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Reloads only for the new-message key; loadData is posted to the UI thread because it and
		// its callbacks touch views.
		if (key.equals("KEY_ASK_DOCTOR_NEW_MSG")) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loadData(false);
					
				}
			});
			
		}

	}
	
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		switch (id) {
			default:
				return false;
		}
	}
	
	/**
	 * Each row layout holds a time divider, a doctor-side view and a user-side view; getView shows
	 * only one side per message and sets every part's visibility on each bind, so recycled rows
	 * carry nothing over.
	 */
	class ChatAdapter extends BaseAdapter {

		/**
		 * 进程上下文
		 */
		private Context mContext;
		/**
		 * Replaced by the constructor and by updateView with dataList itself.
		 */
		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

		/**
		 * 构造器
		 * 
		 * @param context
		 */
		public ChatAdapter(Context context, ArrayList<Parcelable> list) {
			mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every row must be a MessageInfo with a non-null type, since type.equals is called on
			// it.
			final MessageInfo item = (MessageInfo) mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ask_doctor_list_item, null);
			}
			
			TextView sName = (TextView) convertView.findViewById(R.id.online_service_talk_name);
			TextView sContent = (TextView) convertView.findViewById(R.id.online_service_talk_content);
			TextView sTime = (TextView) convertView.findViewById(R.id.online_service_talk_time);
			TextView cName = (TextView) convertView.findViewById(R.id.online_custom_talk_name);
			TextView cContent = (TextView) convertView.findViewById(R.id.online_custom_talk_content);
			TextView cTime = (TextView) convertView.findViewById(R.id.online_custom_talk_time);
			
			View sView = convertView.findViewById(R.id.online_services);
			View cView = convertView.findViewById(R.id.online_custom);
			
			final CircleImageView serviceIv = (CircleImageView) convertView.findViewById(R.id.online_service_talk_iv);
			// The tag carries this row's item to the click listener and lets async avatar loads
			// check they still belong to the row.
			serviceIv.setTag(item);
			serviceIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MessageInfo tmp = (MessageInfo) v.getTag();
					// Opens the doctor's detail page only when the message has a from_doctor_id.
					if(tmp.from_doctor_id != null && tmp.from_doctor_id.length() != 0) {
						Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
						intent.putExtra("doctorId", tmp.from_doctor_id);
						thisActivity.startActivity(intent);
					}
					
				}
			});
			final CircleImageView customIv = (CircleImageView) convertView.findViewById(R.id.online_custom_talk_iv);
			
			View sVoiceView = convertView.findViewById(R.id.online_service_talk_voice_layout);
			ImageView sImageView = (ImageView) convertView.findViewById(R.id.online_service_talk_image_layout);
			ImageView sPlayIv = (ImageView) convertView.findViewById(R.id.online_service_talk_play_img);
			TextView sDurationTv = (TextView) convertView.findViewById(R.id.online_service_talk_duration);
			TextView sCommentTv = (TextView) convertView.findViewById(R.id.online_service_talk_comment);
			
			View cVoiceView = convertView.findViewById(R.id.online_custom_talk_voice_layout);
			ImageView cImageView = (ImageView) convertView.findViewById(R.id.online_custom_talk_image_layout);
			ImageView cPlayIv = (ImageView) convertView.findViewById(R.id.online_custom_talk_play_img);
			TextView cDurationTv = (TextView) convertView.findViewById(R.id.online_custom_talk_duration);
			
			// A "time" row is a divider that shows its content text instead of a message.
			if(item.type.equals("time")){
				convertView.findViewById(R.id.content_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
				TextView timeTv = (TextView) convertView.findViewById(R.id.ask_doctor_time_info);
				timeTv.setText(item.content);
			} else {
				convertView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.time_layout).setVisibility(View.GONE);
				
				// Default avatars are set as the background on every bind; a downloaded picture is
				// applied as the image drawable only when loading succeeds, and only to the row
				// still showing its message (the tag), so a recycled row drops the previous one.
				serviceIv.setImageDrawable(null);
				serviceIv.setBackgroundResource(R.drawable.default_chat_doctor);
				customIv.setBackgroundResource(R.drawable.default_chat_user);
				// Avatars are requested at 70 dp square, converted to pixels.
				int size = ToolsUtil.dip2px(mContext, 70f);
				
				// A row that has both a doctor sender and a user recipient is drawn on the doctor
				// side; anything else is drawn as the user's own message.
				if(item.from_doctor_id != null && item.from_doctor_id.length() != 0 && item.to_user_id != null && item.to_user_id.length() != 0) {
					// A comment link appears only when closed equals "yes" and opens
					// DoctorCommentActivity with the message.
					if(item.closed != null && item.closed.equals("yes")) {
						sCommentTv.setVisibility(View.VISIBLE);
						sCommentTv.setTag(item);
						sCommentTv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MessageInfo commentItem = (MessageInfo) v.getTag();
								Intent intent = new Intent(thisActivity, DoctorCommentActivity.class);
								intent.putExtra("messageInfo", commentItem);
								thisActivity.startActivity(intent);
							}
						});
					} else {
						sCommentTv.setVisibility(View.GONE);
					}
					
					sView.setVisibility(View.VISIBLE);
					cView.setVisibility(View.GONE);
					sName.setText(item.from_doctor_name);
					if(item.fromHeadImgUri != null && item.fromHeadImgUri.length() != 0) {
						ImageOptions imageOptions = new ImageOptions.Builder()
						.setIgnoreGif(false)
						.setSize(size, size).build();
						x.image().loadDrawable(item.fromHeadImgUri, imageOptions, new CommonCallback<Drawable>() {
							@Override
							public void onSuccess(Drawable drawable) {
								if(drawable != null && serviceIv.getTag() == item) {
									serviceIv.setImageDrawable(drawable);
								}
								
							}

							@Override
							public void onCancelled(CancelledException cex) {
								
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								
							}

							@Override
							public void onFinished() {
								
							}
						});
					}
					if (item.type.equals("text")) {
						sImageView.setVisibility(View.GONE);
						sContent.setVisibility(View.VISIBLE);
						sTime.setVisibility(View.VISIBLE);
						sVoiceView.setVisibility(View.GONE);
						sContent.setText(item.content);
						// createTime is read as epoch milliseconds; only text messages show a
						// time.
						sTime.setText(DateUtil.getHourStr(new Date(item.createTime)));
					}else if (item.type.equals("image")) {
						sImageView.setVisibility(View.VISIBLE);
						sContent.setVisibility(View.GONE);
						sTime.setVisibility(View.GONE);
						sVoiceView.setVisibility(View.GONE);
						if(item.content != null && item.content.length() != 0) {
							int imgSize = ToolsUtil.dip2px(mContext, 90f);
							ImageOptions imageOptions = new ImageOptions.Builder()
							.setIgnoreGif(false)
							.setSize(imgSize, imgSize).build();
							// Loads the image into the view at 90 dp square.
							x.image().bind(sImageView, item.content, imageOptions);
						}
						// The tag holds the image address for the full-screen viewer; it can be
						// null or empty when content was empty.
						sImageView.setTag(item.content);
						sImageView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String url = (String) v.getTag();
								Intent intent = new Intent(thisActivity, ImageTouchActivity.class);
								intent.putExtra("imgUrl", url);
								thisActivity.startActivity(intent);
							}
						});
						
					}else if (item.type.equals("voice")) {
						sImageView.setVisibility(View.GONE);
						sContent.setVisibility(View.GONE);
						sTime.setVisibility(View.GONE);
						sVoiceView.setVisibility(View.VISIBLE);
						// Shows the seconds followed by a double-quote mark, so 4 appears as 4".
						sDurationTv.setText(item.duration + "\"");
						sVoiceView.setTag(item.content);
						sPlayIv.setBackgroundResource(R.anim.custom_play_voice);
						// Each tap restarts the looping frame animation from frame 0 and plays the
						// tagged address with a new PlayerUtil. The SeekBar passed in is not
						// attached to any layout. onCompletion stops the animation and resets it
						// to frame 0.
						final AnimationDrawable animaition = (AnimationDrawable) sPlayIv.getBackground();
						sVoiceView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								animaition.setOneShot(false);
								if(animaition.isRunning()) {
									animaition.stop();
									animaition.selectDrawable(0);
								}
								animaition.start();
								
								String mp3Url = (String) v.getTag();
								
								PlayerUtil player = new PlayerUtil(mp3Url, new SeekBar(thisActivity), new PlayerUtil.PlayCallback() {
									
									@Override
									public void onCompletion() {
										if(animaition != null) {
											animaition.stop();
											animaition.selectDrawable(0);
										}
										
									}
								});
								player.play();
							}
						});
					}else if (item.type.equals("video")) {
						// Video and unknown types hide every body view, leaving the name and
						// avatar.
						sImageView.setVisibility(View.GONE);
						sContent.setVisibility(View.GONE);
						sTime.setVisibility(View.GONE);
						sVoiceView.setVisibility(View.GONE);
					} else {
						sImageView.setVisibility(View.GONE);
						sContent.setVisibility(View.GONE);
						sTime.setVisibility(View.GONE);
						sVoiceView.setVisibility(View.GONE);
					}
					
				}else {
					sView.setVisibility(View.GONE);
					cView.setVisibility(View.VISIBLE);
					// The user side always shows the signed-in user's nickname and avatar, not
					// fields of the message.
					cName.setText(info.nickname);
					if(info.headimgurl != null && info.headimgurl.length() != 0) {
						ImageOptions imageOptions = new ImageOptions.Builder()
						.setIgnoreGif(false)
						.setSize(size, size).build();
						x.image().loadDrawable(info.headimgurl, imageOptions, new CommonCallback<Drawable>() {
							@Override
							public void onSuccess(Drawable drawable) {
								// Unlike the doctor side there is no tag check here; every user
								// row loads the same avatar URL.
								if(drawable != null) {
									customIv.setImageDrawable(drawable);
								}
								
							}

							@Override
							public void onCancelled(CancelledException cex) {
								
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								
							}

							@Override
							public void onFinished() {
								
							}
						});
					}
					if (item.type.equals("text")) {
						cImageView.setVisibility(View.GONE);
						cContent.setVisibility(View.VISIBLE);
						cTime.setVisibility(View.VISIBLE);
						cVoiceView.setVisibility(View.GONE);
						cContent.setText(item.content);
						cTime.setText(DateUtil.getHourStr(new Date(item.createTime)));
					}else if (item.type.equals("image")) {
						cImageView.setVisibility(View.VISIBLE);
						cContent.setVisibility(View.GONE);
						cTime.setVisibility(View.GONE);
						cVoiceView.setVisibility(View.GONE);
						if(item.content != null && item.content.length() != 0) {
							int imgSize = ToolsUtil.dip2px(mContext, 90f);
							ImageOptions imageOptions = new ImageOptions.Builder()
							.setIgnoreGif(false)
							.setSize(imgSize, imgSize).build();
							x.image().bind(cImageView, item.content, imageOptions);
						}
						cImageView.setTag(item.content);
						cImageView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String url = (String) v.getTag();
								Intent intent = new Intent(thisActivity, ImageTouchActivity.class);
								intent.putExtra("imgUrl", url);
								thisActivity.startActivity(intent);
							}
						});
					}else if (item.type.equals("voice")) {
						cImageView.setVisibility(View.GONE);
						cContent.setVisibility(View.GONE);
						cTime.setVisibility(View.GONE);
						cVoiceView.setVisibility(View.VISIBLE);
						cDurationTv.setText(item.duration + "\"");
						cVoiceView.setTag(item.content);
						cPlayIv.setBackgroundResource(R.anim.custom_play_voice);
						final AnimationDrawable animaition = (AnimationDrawable) cPlayIv.getBackground();
						cVoiceView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								animaition.setOneShot(false);
								if(animaition.isRunning()) {
									animaition.stop();
									animaition.selectDrawable(0);
								}
								animaition.start();
								String mp3Url = (String) v.getTag();
								PlayerUtil player = new PlayerUtil(mp3Url, new SeekBar(thisActivity), new PlayerUtil.PlayCallback() {
									
									@Override
									public void onCompletion() {
										if(animaition != null) {
											animaition.stop();
											animaition.selectDrawable(0);
										}
										
									}
								});
								player.play();
							}
						});
					}else if (item.type.equals("video")) {
						cImageView.setVisibility(View.GONE);
						cContent.setVisibility(View.GONE);
						cTime.setVisibility(View.GONE);
						cVoiceView.setVisibility(View.GONE);
					} else {
						cImageView.setVisibility(View.GONE);
						cContent.setVisibility(View.GONE);
						cTime.setVisibility(View.GONE);
						cVoiceView.setVisibility(View.GONE);
					}
				}
			}
			
			// Touching any row hides the soft keyboard; returning false lets taps still reach the
			// row's child views.
			convertView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ToolsUtil.hideInput(thisActivity);
					return false;
				}
			});
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
