/*
 * Shows the ask-a-doctor screen: a row of doctors, the user's own family doctor, and buttons for
 * booking, doctor details and chat. On creation it draws the cached doctor list at once, then
 * starts three independent server requests (doctor list, own doctor, user profile) whose results
 * may arrive in any order. The doctor list lives in dataList and the cache. The own doctor lives
 * in myDoctor, and its id is also written to sdl under "KEY_MINE_DOCTOR_ID" for the doctor click
 * listener. Clicks branch on whether user info exists and on its type, and tab changes go through
 * a MainTabActivity parent when there is one.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.view.PowerImageView;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.renvotec.view.widget.MyAlertDialog;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AskDoctorActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code for which onActivityResult only redraws the own-doctor area.
     */
    public static final int REQUEST_CARD_BIND = 2;

    /**
     * Request code for DoctorDetailActivity; its result may carry a "turnType" that switches tabs.
     */
    private static final int REQUEST_DOCTOR_DETAIL = 0;

    /**
     * Smaller side of the display in pixels, so doctor cells keep the same width in portrait and
     * landscape.
     */
    private int screenWidth;

    /**
     * Holds DoctorInfo objects typed as Parcelable so the list can go straight to and from
     * CacheService; updateDoctorView casts each element back.
     */
    private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();

    private TextView topTitle;

    private Button btnReturn;

    private CircleImageView myDoctorIv;

    private TextView myDoctorNameTv;

    private LoadingDialog dialog;

    private MyAlertDialog normalUnVipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ask_doctor);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        // Example: a 1080x1920 display gives 1080 in portrait, and also 1080 in landscape
        // (1920x1080).
        screenWidth = Math.min(width, height);

        // initView must come first because updateDoctorView writes into doctorLayout, which
        // initView assigns.
        initView();
        initData();
        // Cached doctors are drawn before any network reply; with an empty cache the row stays
        // empty until getFamousDoctor finishes.
        if (dataList != null && dataList.size() != 0) {
            updateDoctorView();
        }

        getFamousDoctor();
        getMyDoctor();
        getUserInfo();
    }

    private void initData() {
        // The key string is hashed with Crc64Long, and getFamousDoctor saves under the same hash,
        // so the two strings must stay identical.
        dataList = CacheService.loadCachedDataList(CacheService.Crc64Long("KEY_ASK_DOCTOR_DATA_LIST"));
        if (dataList == null) {
            dataList = new ArrayList<Parcelable>();
        }
    }

    /**
     * Refreshes the stored user profile from the server, and only when the user is logged in.
     * Nothing is redrawn here; the new profile shows the next time updateMyDoctorView or onClick
     * reads it. Errors are ignored and the old profile is kept.
     */
    private void getUserInfo() {
        UserInfo info = ToolsUtil.getUserInfo(thisActivity);
        if (info != null) {
            ParamMap params = new ParamMap();
            params.put("userId", info.userId);
            params.put("flag", 1);
            new CommAsyncTask(thisActivity, "getUserInfo", new RemoteAsyncTask.TaskFinishedListener() {

                @Override
                public boolean onPre() {
                    return true;
                }

                @Override
                public void onFinished(ParamMap param) {
                    // A reply without a "user" entry leaves the stored profile unchanged.
                    if (param != null && param.containsKey("user")) {
                        ParamMap data = (ParamMap) param.get("user");
                        UserInfo info = new UserInfo();
                        info.loadFromServerData(data);
                        ToolsUtil.setUserInfo(thisActivity, info);
                    }
                }

                @Override
                public void onError(String err) {
                }
            }).execute(params);
        }
    }

    /**
     * Replaces dataList with the server's doctors, caches the result and redraws the row. A
     * non-null reply always clears the list first, so a reply with no "doctors" array leaves an
     * empty list, and that empty list is cached too. On error the old list stays and only a toast
     * is shown.
     */
    private void getFamousDoctor() {
        ParamMap params = new ParamMap();
        new CommAsyncTask(thisActivity, "getFamousDoctor", new RemoteAsyncTask.TaskFinishedListener() {

            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {
                if (param != null) {
                    dataList.clear();
                    Object[] doctors = (Object[]) param.get("doctors");
                    if (doctors != null) {
                        for (int i = 0; i < doctors.length; i++) {
                            ParamMap pm = (ParamMap) doctors[i];
                            DoctorInfo item = new DoctorInfo();
                            item.loadFromServerData(pm);
                            // Only doctors whose type is "1" or "4" are kept; all others are
                            // dropped before caching.
                            if (item.type.equals("1") || item.type.equals("4")) {
                                dataList.add(item);
                            }
                        }
                    }
                    CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_ASK_DOCTOR_DATA_LIST"),
                            dataList);
                    updateDoctorView();
                }
            }

            @Override
            public void onError(String err) {
                Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }

    /**
     * Rebuilds the doctor row from scratch, one inflated cell per dataList entry, each a quarter
     * of screenWidth wide with weight 1.
     */
    private void updateDoctorView() {
        doctorLayout.removeAllViews();
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            DoctorInfo item = (DoctorInfo) dataList.get(i);

            View view = LayoutInflater.from(thisActivity).inflate(R.layout.ask_doctor_item, null);
            final CircleImageView logo = (CircleImageView) view.findViewById(R.id.doctor_logo);
            TextView name = (TextView) view.findViewById(R.id.doctor_name);
            TextView level = (TextView) view.findViewById(R.id.doctor_level_info);
            ImageView isSelectIv = (ImageView) view.findViewById(R.id.doctor_is_select);

            // An entry without an id still takes a slot but shows no avatar, name or level, and
            // gets no tag or click listener. This keeps onDoctorClickListener from ever seeing a
            // view without a DoctorInfo tag.
            if (item.id == null || item.id.length() == 0) {
                logo.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                level.setVisibility(View.GONE);
            } else {
                if (item.headImgUri != null && item.headImgUri.length() != 0) {
                    // The head image is decoded at a 120dp square; an empty URI leaves the
                    // layout's default image.
                    int size = ToolsUtil.dip2px(thisActivity, 120);
                    ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size)
                            .build();

                    x.image().loadDrawable(item.headImgUri, imageOptions, new Callback.CommonCallback<Drawable>() {

                        @Override
                        public void onSuccess(Drawable drawable) {
                            // Only a successful load replaces the avatar; errors and cancellations
                            // keep the default image.
                            if (drawable != null) {
                                logo.setImageDrawable(drawable);
                            }
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onError(Throwable throwable, boolean fromCallback) {
                        }

                        @Override
                        public void onCancelled(CancelledException cancelledException) {
                        }
                    });
                }

                name.setText(item.name);
                level.setText(item.title);

                view.setTag(item);
                view.setOnClickListener(onDoctorClickListener);
            }

            // Example: with screenWidth 1080 each cell asks for 270 px, and the weight of 1 shares
            // any leftover space equally.
            LinearLayout.LayoutParams layoutParames = new LinearLayout.LayoutParams(screenWidth / 4,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            doctorLayout.addView(view, layoutParames);
        }
        doctorLayout.requestLayout();
    }

    /**
     * Null until getMyDoctor gets a non-null reply; after an error it keeps whatever value it had.
     */
    private DoctorInfo myDoctor;

    /**
     * Sets the own-doctor text from the stored user info: not logged in, type 0 (no membership),
     * or any other type, which shows the family-doctor label. The doctor's name and avatar replace
     * that label only when myDoctor has a non-empty head image URI. Called from onResume,
     * getMyDoctor and onActivityResult, so it reads fresh user info each time.
     */
    private void updateMyDoctorView() {
        UserInfo info = ToolsUtil.getUserInfo(thisActivity);

        if (info == null) {
            myDoctorNameTv.setText("未登陆");
        } else {
            if (info.type == 0) {
                myDoctorNameTv.setText("您还没购买会员");
            } else {
                myDoctorNameTv.setText("您的家庭医生");

                if (myDoctor != null && myDoctor.headImgUri != null && myDoctor.headImgUri.length() != 0) {
                    myDoctorNameTv.setText(myDoctor.name);

                    int size = ToolsUtil.dip2px(thisActivity, 120);
                    ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size)
                            .build();

                    x.image().loadDrawable(myDoctor.headImgUri, imageOptions,
                            new Callback.CommonCallback<Drawable>() {

                                @Override
                                public void onSuccess(Drawable drawable) {
                                    if (drawable != null) {
                                        myDoctorIv.setImageDrawable(drawable);
                                    }
                                }

                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onError(Throwable throwable, boolean fromCallback) {
                                }

                                @Override
                                public void onCancelled(CancelledException cancelledException) {
                                }
                            });
                }
            }
        }
    }

    private LinearLayout doctorLayout;

    private PowerImageView btnChatImg;

    private void initView() {

        dialog = new LoadingDialog(this);

        topTitle = (TextView) findViewById(R.id.top_title);
        btnReturn = (Button) findViewById(R.id.btn_back);
        btnReturn.setOnClickListener(this);
        // The back button is hidden here, though its click is still routed to onBackPressed.
        btnReturn.setVisibility(View.GONE);

        topTitle.setText("问医生");

        myDoctorIv = (CircleImageView) findViewById(R.id.ask_doctor_my_doctor_logo);
        myDoctorNameTv = (TextView) findViewById(R.id.ask_doctor_my_doctor_name);

        doctorLayout = (LinearLayout) findViewById(R.id.ask_doctor_all_layout);

        btnChatImg = (PowerImageView) findViewById(R.id.ask_doctor_chat_btn);
        btnChatImg.setOnClickListener(this);

        findViewById(R.id.ask_doctor_my_doctor_layout).setOnClickListener(this);
        findViewById(R.id.ask_doctor_clock_btn).setOnClickListener(this);
        findViewById(R.id.ask_doctor_detail_btn).setOnClickListener(this);
        findViewById(R.id.ask_doctor_kanbing_btn).setOnClickListener(this);
    }

    /**
     * Loads the user's own doctor and keeps its id in sdl for onDoctorClickListener. When logged
     * out no request is made and the view is redrawn straight away to show the logged-out text.
     */
    private void getMyDoctor() {
        ParamMap params = new ParamMap();

        UserInfo info = ToolsUtil.getUserInfo(thisActivity);
        if (info == null) {
            updateMyDoctorView();
        } else {
            params.put("userId", info.userId);
            new CommAsyncTask(thisActivity, "getMyDoctor", new RemoteAsyncTask.TaskFinishedListener() {

                @Override
                public boolean onPre() {
                    return true;
                }

                @Override
                public void onFinished(ParamMap param) {
                    if (param != null) {
                        myDoctor = new DoctorInfo();
                        myDoctor.loadFromServerData(param);
                        // Stored so the doctor row can tell whether a tapped doctor is the user's
                        // own.
                        sdl.setStringValue("KEY_MINE_DOCTOR_ID", myDoctor.id);

                        updateMyDoctorView();
                    } else {
                        // A null reply clears the stored id but does not redraw, so the previous
                        // text stays on screen.
                        sdl.setStringValue("KEY_MINE_DOCTOR_ID", "");
                    }
                }

                @Override
                public void onError(String err) {
                    System.out.println("getMyDoctor ================ " + err);
                    sdl.setStringValue("KEY_MINE_DOCTOR_ID", "");

                    updateMyDoctorView();
                }
            }).execute(params);
        }
    }

    /**
     * When this screen is hosted inside a parent activity, the parent handles back instead of this
     * child.
     */
    @Override
    public void onBackPressed() {
        ToolsUtil.hideInput(thisActivity);
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard, then returns RESULT_OK with an empty intent to the caller and finishes.
     */
    private void pageTurn() {
        ToolsUtil.hideInput(thisActivity);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a login or membership change made elsewhere shows
        // up without a new request.
        updateMyDoctorView();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before destruction so their windows are not left attached to
        // a finished activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (normalUnVipDialog != null) {
            normalUnVipDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows the prompt offered to users without a family doctor: they can enter a membership card
     * password or follow a link to the find-doctor tab. A dialog that exists but is not showing is
     * simply shown again. Otherwise a new one is built and stored in normalUnVipDialog.
     */
    private void showNormalUnVipDialog() {
        // Showing a dialog on a finishing activity would fail, so nothing is shown in that case.
        if (thisActivity != null && !thisActivity.isFinishing()) {
            if (normalUnVipDialog != null && !normalUnVipDialog.isShowing()) {
                normalUnVipDialog.show();
                return;
            }

            View view = LayoutInflater.from(thisActivity).inflate(R.layout.ask_doctor_show_dialog, null);
            final EditText vipPwdEt = (EditText) view.findViewById(R.id.vip_card_pwd_et);
            TextView gotoByDoctorTv = (TextView) view.findViewById(R.id.vip_goto_by_home_doctor_tv);
            gotoByDoctorTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolsUtil.hideInput(thisActivity);
                    if (normalUnVipDialog != null && normalUnVipDialog.isShowing()) {
                        normalUnVipDialog.hide();
                    }

                    // The dialog is hidden, not dismissed, so the same instance can be shown again
                    // later.
                    gotoFindDoctorTab();
                }
            });

            gotoByDoctorTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            normalUnVipDialog = new MyAlertDialog(thisActivity).builder();
            normalUnVipDialog.setTitle("您还没有家庭医生");
            normalUnVipDialog.setView(view);
            normalUnVipDialog.setNegativeButton("我再想想", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolsUtil.hideInput(thisActivity);
                }
            });

            normalUnVipDialog.setPositiveButton("确定", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolsUtil.hideInput(thisActivity);
                    String vipPwdStr = vipPwdEt.getText().toString();
                    // An empty password is rejected locally with a toast and no request is sent.
                    if (vipPwdStr == null || vipPwdStr.length() == 0) {
                        Toast.makeText(thisActivity, "会员卡密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    checkPassword(vipPwdStr);
                }
            });

            normalUnVipDialog.show();
        }
    }

    /**
     * Sends the user id and the card password to the "check" call, showing the loading dialog
     * until a reply or error. Status 1 opens VipCardBind2Activity with the returned level (default
     * 1) under request code 1. Any other status toasts the server's "info" text.
     */
    private void checkPassword(String passwordStr) {
        UserInfo info = ToolsUtil.getUserInfo(thisActivity);

        ParamMap params = new ParamMap();
        params.put("userId", info.userId);
        params.put("password", passwordStr);
        dialog.show();
        new CommAsyncTask(thisActivity, "check", new RemoteAsyncTask.TaskFinishedListener() {

            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {
                int status = param.getInt("status", 0);

                if (dialog != null) {
                    dialog.hide();
                }

                if (status == 1) {
                    int level = param.getInt("level", 1);
                    Intent intent = new Intent(thisActivity, VipCardBind2Activity.class);
                    intent.putExtra("level", level);
                    // Request code 1 is shared with the login screens, so a successful bind also
                    // rebuilds the parent's tabs in onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(thisActivity, param.getString("info", ""), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String err) {
                if (dialog != null) {
                    dialog.hide();
                }
                Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }

    /**
     * Only RESULT_OK results are handled; cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Code 1 comes from LoginActivity or VipCardBind2Activity; the parent's tabs are
            // rebuilt and this tab is selected again, since login or membership may change what
            // the tabs show.
            case 1: {
                Activity act = thisActivity.getParent();
                if (act != null && act instanceof MainTabActivity) {
                    MainTabActivity main = (MainTabActivity) act;
                    main.initTab();
                    main.selectTab(ConstantData.TAG_ask_doctor);
                }
                break;
            }
            case REQUEST_CARD_BIND: {
                // updateMyDoctorView reads the user info itself.
                updateMyDoctorView();
                break;
            }
            case REQUEST_DOCTOR_DETAIL: {
                // Only turnType 0 has an effect: it switches the parent to the discover tab. A
                // missing extra or any other value is ignored.
                if (data != null && data.hasExtra("turnType")) {
                    int turnType = data.getIntExtra("turnType", -1);
                    switch (turnType) {
                    case 0:
                        Activity act = thisActivity.getParent();
                        if (act != null && act instanceof MainTabActivity) {
                            MainTabActivity mainAct = (MainTabActivity) act;
                            mainAct.selectTab(ConstantData.TAG_discover);
                            mainAct.updateTabStatus(ConstantData.TAG_discover);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            }
        }
    }

    /**
     * Switches the parent to the find-doctor tab and updates its tab state; with no
     * MainTabActivity parent nothing happens.
     */
    private void gotoFindDoctorTab() {
        Activity act = getParent();
        if (act != null && act instanceof MainTabActivity) {
            MainTabActivity mainAct = (MainTabActivity) act;
            mainAct.selectTab(ConstantData.TAG_find_doctor);
            mainAct.updateTabStatus(ConstantData.TAG_find_doctor);
        }
    }

    @Override
    public void onClick(View v) {
        // User info is read once per click, and each branch below decides between login, the
        // dialog or the target screen.
        UserInfo info = ToolsUtil.getUserInfo(thisActivity);

        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.ask_doctor_my_doctor_layout: {
            // The own-doctor area sends logged-out users to login with request code 1, type 0
            // users to the find-doctor tab, positive types to their doctor's detail, and any other
            // type to the membership dialog.
            if (info == null) {
                Intent intent = new Intent(thisActivity, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                if (info.type == 0) {
                    gotoFindDoctorTab();
                } else if (info.type > 0) {
                    Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
                    intent.putExtra("isFamily", true);
                    if (myDoctor != null) {
                        // If getMyDoctor has not yet replied, the detail screen opens without a
                        // doctor id.
                        intent.putExtra("doctorId", myDoctor.id);
                    }
                    startActivityForResult(intent, REQUEST_DOCTOR_DETAIL);
                } else {
                    showNormalUnVipDialog();
                }
            }
            break;
        }
        case R.id.ask_doctor_clock_btn: {
            if (info == null) {
                Intent intent = new Intent(thisActivity, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                // Booking, like details and chat below, needs a positive type; type 0 and below
                // get the membership dialog.
                if (info.type > 0) {
                    Intent intent = new Intent(thisActivity, ExclusiveClockActivity.class);
                    startActivity(intent);
                } else {
                    showNormalUnVipDialog();
                }
            }
            break;
        }
        case R.id.ask_doctor_detail_btn: {
            if (info == null) {
                Intent intent = new Intent(thisActivity, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                if (info.type > 0) {
                    Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
                    intent.putExtra("isFamily", true);
                    startActivityForResult(intent, REQUEST_DOCTOR_DETAIL);
                } else {
                    showNormalUnVipDialog();
                }
            }
            break;
        }
        // Both the consult button and the chat button lead to the same chat screen.
        case R.id.ask_doctor_kanbing_btn:
        case R.id.ask_doctor_chat_btn: {
            // 清除聊天新消息提示
            sdl.setBooleanValue("KEY_ASK_DOCTOR_HAS_NEW_MSG", false);
            // The new-message flag is cleared and the parent badge refreshed before the login
            // check, so even a logged-out tap clears the badge.
            updateParentNewMsg();

            if (info == null) {
                Intent intent = new Intent(thisActivity, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                if (info.type > 0) {
                    Intent intent = new Intent(thisActivity, AskDoctorChatActivity.class);
                    startActivity(intent);
                } else {
                    showNormalUnVipDialog();
                }
            }
            break;
        }
        default:

            break;
        }
    }

    /**
     * Asks a MainTabActivity parent to refresh its new-message indicator after the flag changes.
     */
    private void updateParentNewMsg() {
        Activity act = this.getParent();
        if (act != null && act instanceof MainTabActivity) {
            MainTabActivity main = (MainTabActivity) act;
            main.updateHasNew();
        }
    }

    /**
     * Handles taps on doctor cells. The cell's tag is the DoctorInfo set in updateDoctorView, and
     * only cells with an id get this listener. Logged-out users are sent to login first.
     */
    private OnClickListener onDoctorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            UserInfo info = ToolsUtil.getUserInfo(thisActivity);
            if (info == null) {
                Intent intent = new Intent(thisActivity, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                DoctorInfo item = (DoctorInfo) v.getTag();

                Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
                String myDoctorId = sdl.getStringValue("KEY_MINE_DOCTOR_ID", "");
                // The tapped doctor counts as the family doctor only when the stored id is
                // non-empty and equal to the cell's id; for example, a stored "15" and a cell id
                // of "15" adds isFamily true.
                if (myDoctorId != null && myDoctorId.length() != 0 && myDoctorId.equals(item.id)) {
                    intent.putExtra("isFamily", true);
                }
                intent.putExtra("doctorId", item.id);
                startActivityForResult(intent, REQUEST_DOCTOR_DETAIL);
            }
        }
    };
}
