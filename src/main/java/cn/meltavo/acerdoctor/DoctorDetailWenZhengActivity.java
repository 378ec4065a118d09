/*
 * Shows one doctor's profile and the current week as a row of seven tappable days. The user picks
 * a day, sees the doctor's working hours for it, and submits an appointment request for the
 * matching work-time slot. The doctor comes from the launching intent's extras and the contact
 * details come from the stored user; this screen only reads both. Tapping a day sets selectDay,
 * and getCanYuYueNote turns that into selectTime and a time-range note before the week row is
 * redrawn. The confirm button sends the user, doctor and slot ids through CommAsyncTask, and on
 * success the screen navigates back.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.DoctorWorkTime;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.util.Calendar;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Handles the back and confirm buttons through its own onClick; the seven day cells use the
 * separate weekItemOnClick listener.
 */
public class DoctorDetailWenZhengActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView topTitle;
    private Button btnReturn;
    private CircleImageView logoIv;
    /**
     * Work-time entry matching the selected day, written only by getCanYuYueNote; null means the
     * doctor has no slot on that day, and makeAppointment refuses to submit while it is null.
     */
    private DoctorWorkTime selectTime;
    private Button btnConfirm;

    /**
     * Progress dialog shown while the appointment request runs; it is hidden in the task callbacks
     * and dismissed in onDestroy.
     */
    private LoadingDialog dialog;
    private TextView nameTv;
    private TextView departmentTv;
    private LinearLayout weekLayout;
    private TextView weekSelectTv;
    private TextView contactNameTv;
    private TextView contactPhoneTv;

    /**
     * Logged-in user read once in onCreate; may be null, in which case contact fields stay empty
     * and makeAppointment stops with a toast.
     */
    private UserInfo info;
    /**
     * Doctor passed under the "doctor" extra; stays null when the intent carries no extras, which
     * blanks the profile and the time note.
     */
    private DoctorInfo doctor;

    /**
     * Day the user has picked; starts as the current moment and is replaced by the Calendar tagged
     * on a tapped day cell.
     */
    private Calendar selectDay;
    /**
     * Today's date, used both to build the displayed week and to mark today's cell; nothing in
     * this class changes it after initView, so the row always shows the current week.
     */
    private Calendar curWeekDay;

    /**
     * Days most recently rendered in the week row, kept so updateSelectWeekDayNote can map
     * selectDay back to a column index.
     */
    private Calendar[] mWeekValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doctor_detail_wenzheng);
        this.info = ToolsUtil.getUserInfo(thisActivity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast directly, so it must be a DoctorInfo; any other type fails here
            // with a ClassCastException.
            doctor = (DoctorInfo) bundle.get("doctor");
        }

        dialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        topTitle = (TextView) findViewById(R.id.top_title);
        btnReturn = (Button) findViewById(R.id.btn_back);
        btnReturn.setVisibility(View.VISIBLE);
        btnReturn.setOnClickListener(this);
        topTitle.setText("预约门诊");
        logoIv = (CircleImageView) findViewById(R.id.doctor_detail_logo);
        nameTv = (TextView) findViewById(R.id.doctor_detail_name);
        departmentTv = (TextView) findViewById(R.id.doctor_detail_department);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_doctor);
        btnConfirm.setOnClickListener(this);

        weekLayout = (LinearLayout) findViewById(R.id.doctor_detail_week_zhiban_layout);
        weekSelectTv = (TextView) findViewById(R.id.doctor_detail_week_zhiban_time_select_tv);
        contactNameTv = (TextView) findViewById(R.id.doctor_detail_wenzheng_contact_name);
        contactPhoneTv = (TextView) findViewById(R.id.doctor_detail_wenzheng_contact_phone);

        // Both calendars start as the same instant, so on first display today's cell is drawn as
        // selected (gray).
        this.selectDay = Calendar.getInstance();
        this.curWeekDay = Calendar.getInstance();

        // updateView also calls updateSelectWeekDayNote, but mWeekValue is still null at this
        // point, so that call does nothing; the note is filled only by the call after
        // updateWeekView below.
        updateView();

        // Must run before updateSelectWeekDayNote because it is what fills mWeekValue.
        this.updateWeekView();
        updateSelectWeekDayNote();
    }

    private void updateWeekView() {
        // Clears the previous row so repeated calls from day taps replace the week instead of
        // stacking copies.
        weekLayout.removeAllViews();
        View weekView = LayoutInflater.from(this.thisActivity).inflate(
                R.layout.thermograph_new_chart_detail_week, null);
        // The returned array is stored in mWeekValue and its entries are matched to the seven
        // cells by index.
        updateWeekView2(weekView, DateUtil.getWeekDaysBySetDay(curWeekDay));
        this.weekLayout.addView(weekView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each cell's tag holds its Calendar, so a tap makes that day the selection, recomputes the
     * note and selectTime, then redraws the row to move the highlight. The note is computed
     * against the previous mWeekValue, which holds the same week because curWeekDay does not
     * change.
     */
    View.OnClickListener weekItemOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectDay = (Calendar) v.getTag();
            updateSelectWeekDayNote();
            updateWeekView();
        }
    };

    /**
     * Fills the seven cells, index 0 into the first cell through index 6 into the last; indexes
     * past 6 fall to default and are ignored. Each cell gets one of four looks: today and selected
     * is gray, today but not selected is blue, selected but not today is green, and any other day
     * is transparent with gray text. For example, if today is Wednesday and the user tapped
     * Friday, the Wednesday cell is blue, the Friday cell green and the rest plain.
     */
    private void updateWeekView2(View view, Calendar[] weekValue) {
        mWeekValue = weekValue;
        TextView week7v = (TextView) view.findViewById(R.id.week_zhouri_tv);
        TextView week1v = (TextView) view.findViewById(R.id.week_zhouyi_tv);
        TextView week2v = (TextView) view.findViewById(R.id.week_zhouer_tv);
        TextView week3v = (TextView) view.findViewById(R.id.week_zhousan_tv);
        TextView week4v = (TextView) view.findViewById(R.id.week_zhousi_tv);
        TextView week5v = (TextView) view.findViewById(R.id.week_zhouwu_tv);
        TextView week6v = (TextView) view.findViewById(R.id.week_zhouliu_tv);

        for (int i = 0; i < weekValue.length; i++) {
            switch (i) {
                case 0:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week7v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week7v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week7v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week7v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week7v.setBackgroundResource(R.drawable.circle_green_textview);
                        week7v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week7v.setBackgroundResource(R.color.no_color);
                        week7v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    // Shows only the day of month; the tag carries the full Calendar that
                    // weekItemOnClick assigns to selectDay.
                    week7v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week7v.setTag(weekValue[i]);
                    week7v.setOnClickListener(weekItemOnClick);
                    break;
                case 1:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week1v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week1v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week1v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week1v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week1v.setBackgroundResource(R.drawable.circle_green_textview);
                        week1v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week1v.setBackgroundResource(R.color.no_color);
                        week1v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    week1v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week1v.setTag(weekValue[i]);
                    week1v.setOnClickListener(weekItemOnClick);
                    break;
                case 2:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week2v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week2v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week2v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week2v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week2v.setBackgroundResource(R.drawable.circle_green_textview);
                        week2v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week2v.setBackgroundResource(R.color.no_color);
                        week2v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    week2v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week2v.setTag(weekValue[i]);
                    week2v.setOnClickListener(weekItemOnClick);
                    break;
                case 3:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week3v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week3v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week3v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week3v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week3v.setBackgroundResource(R.drawable.circle_green_textview);
                        week3v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week3v.setBackgroundResource(R.color.no_color);
                        week3v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    week3v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week3v.setTag(weekValue[i]);
                    week3v.setOnClickListener(weekItemOnClick);
                    break;
                case 4:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week4v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week4v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week4v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week4v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week4v.setBackgroundResource(R.drawable.circle_green_textview);
                        week4v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week4v.setBackgroundResource(R.color.no_color);
                        week4v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    week4v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week4v.setTag(weekValue[i]);
                    week4v.setOnClickListener(weekItemOnClick);
                    break;
                case 5:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week5v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week5v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week5v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week5v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week5v.setBackgroundResource(R.drawable.circle_green_textview);
                        week5v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week5v.setBackgroundResource(R.color.no_color);
                        week5v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    week5v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week5v.setTag(weekValue[i]);
                    week5v.setOnClickListener(weekItemOnClick);
                    break;
                case 6:
                    if (isSameDate(curWeekDay, weekValue[i])) {
                        if (isSameDate(curWeekDay, selectDay)) {
                            week6v.setBackgroundResource(R.drawable.circle_gray_textview);
                            week6v.setTextColor(res.getColor(R.color.wihte));
                        } else {
                            week6v.setBackgroundResource(R.drawable.circle_blue_textview);
                            week6v.setTextColor(res.getColor(R.color.wihte));
                        }
                    } else if (isSameDate(selectDay, weekValue[i])) {
                        week6v.setBackgroundResource(R.drawable.circle_green_textview);
                        week6v.setTextColor(res.getColor(R.color.wihte));
                    } else {
                        week6v.setBackgroundResource(R.color.no_color);
                        week6v.setTextColor(res.getColor(R.color.font_gray));
                    }
                    week6v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
                    week6v.setTag(weekValue[i]);
                    week6v.setOnClickListener(weekItemOnClick);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the doctor's hours for a column as "start-end" and, as a side effect, sets
     * selectTime to the matching entry or to null. Column 0 is matched against work-time weekday
     * 7, and every other column against a weekday equal to its index. Because the loop keeps
     * overwriting, the last matching entry in workTimeList wins; for example, two weekday-3
     * entries give the second one's range and slot. Returns an empty string when the doctor is
     * null or nothing matches.
     */
    private String getCanYuYueNote(int weekIndex) {
        String yuyueTime = "";
        // Reset first so a day with no slot cannot leave the previous day's slot selected.
        selectTime = null;
        if (doctor != null) {
            for (int i = 0; i < doctor.workTimeList.size(); i++) {
                DoctorWorkTime item = doctor.workTimeList.get(i);
                if (weekIndex == 0) {
                    // 周日
                    if (7 == item.weekday) {
                        yuyueTime = item.startTime + "-" + item.endTime;
                        selectTime = item;
                    }
                } else {
                    if (weekIndex == item.weekday) {
                        yuyueTime = item.startTime + "-" + item.endTime;
                        selectTime = item;
                    }
                }
            }
        } else {
            yuyueTime = "";
        }
        return yuyueTime;
    }

    /**
     * Looks up which rendered column holds selectDay and writes that column's hours into the note.
     * When selectDay is not in mWeekValue, or mWeekValue is still null, neither the note nor
     * selectTime changes.
     */
    private void updateSelectWeekDayNote() {
        if (mWeekValue != null) {
            for (int i = 0; i < mWeekValue.length; i++) {
                Calendar itemCal = mWeekValue[i];
                if (isSameDate(itemCal, selectDay)) {
                    weekSelectTv.setText(getCanYuYueNote(i));
                    break;
                }
            }
        }
    }

    /**
     * Compares only year, month and day of month, so 09:00 and 23:30 on the same date count as
     * equal; the time-of-day carried by the Calendar instances is irrelevant.
     */
    private boolean isSameDate(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1
                    .get(Calendar.DAY_OF_MONTH) == cal2
                    .get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Fills the doctor header and the contact rows; with no doctor, nothing is set, not even the
     * user contact fields.
     */
    private void updateView() {
        if (this.doctor != null) {
            // Called during initView before any week has been rendered, so here it has no effect.
            updateSelectWeekDayNote();
            if (doctor.headImgUri != null && doctor.headImgUri.length() != 0) {
                // Requests a 120x120 decode with GIFs allowed; the image loads asynchronously and
                // replaces the placeholder only on success.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setIgnoreGif(false).setSize(120, 120).build();
                x.image().loadDrawable(doctor.headImgUri, imageOptions,
                        new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                // On a null result or on error the default logo stays, since the
                                // other callbacks do nothing.
                                if (result != null) {
                                    logoIv.setImageDrawable(result);
                                }
                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                            }
                        });

            }
            this.nameTv.setText(doctor.name);
            this.departmentTv.setText(doctor.department);

            // The contact rows only display the stored user's name and mobile; the request in
            // makeAppointment reads the same fields from info, not from these views.
            if (info != null) {
                this.contactNameTv.setText(info.name);
                this.contactPhoneTv.setText(info.mobile);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * When this activity is embedded as a child of another activity, back navigation is handed to
     * the parent; otherwise the default behavior finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the screen.
     */
    private void pageTurn() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks the doctor, the user and the chosen slot in that order and shows a toast for the
     * first one missing; only when all three exist does it show the dialog and send the request.
     */
    private void makeAppointment() {
        if (this.doctor == null) {
            Toast.makeText(thisActivity, "医生信息丢失，请稍后重试", Toast.LENGTH_SHORT)
                    .show();
        } else if (this.info == null) {
            Toast.makeText(thisActivity, "用户信息丢失", Toast.LENGTH_SHORT).show();
        } else if (this.selectTime == null) {
            Toast.makeText(thisActivity, "请选择预约时间", Toast.LENGTH_SHORT).show();
        } else {
            if (this.dialog != null) {
                this.dialog.show();
            }
            // The request carries ids for the user, doctor and work-time slot plus the user's
            // stored name and mobile as contact data.
            ParamMap params = new ParamMap();
            params.put("userId", this.info.userId);
            params.put("doctorId", this.doctor.id);
            params.put("workTimeId", this.selectTime.id);
            params.put("contacts", this.info.name);
            params.put("contactsMobile", this.info.mobile);

            // "makeAppointment" names the remote operation; the listener hides the dialog on both
            // outcomes so it never stays up after a reply.
            CommAsyncTask task = new CommAsyncTask(thisActivity,
                    "makeAppointment", new RemoteAsyncTask.TaskFinishedListener() {

                @Override
                public void onError(String err) {
                    if (dialog != null) {
                        dialog.hide();
                    }
                    // The server's error text is shown as is, and the screen stays open so the
                    // user can retry.
                    Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean onPre() {
                    return true;
                }

                @Override
                public void onFinished(ParamMap param) {
                    if (dialog != null) {
                        dialog.hide();
                    }
                    Toast.makeText(thisActivity, "预约成功", Toast.LENGTH_SHORT).show();

                    // After success, back navigation either hands off to the parent activity or
                    // finishes this one.
                    onBackPressed();
                }

            });
            task.execute(params);
        }
    }

    @Override
    public void onClick(View v) {
        // The week day cells are not routed here; they have their own listener.
        switch (v.getId()) {
            case R.id.btn_confirm_doctor:
                // 预约
                makeAppointment();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;

            default:
                break;
        }

    }
}
