/*
 * Runs the first step of binding a membership card: the user types a card number, the activity
 * checks it with a remote "check" call, and on success opens the binding screen with the card
 * level returned. The submit and back buttons both route through onClick. A loading dialog is
 * shown while the request runs and is hidden by both the success and the error callback. When the
 * binding screen reports RESULT_OK, this activity also returns RESULT_OK and closes, so the result
 * passes up to whoever started it.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class VipCardValidActivity extends BaseActivity implements View.OnClickListener {

    private Button btnReturn;
    private TextView topTitle;
    private LoadingDialog dialog;
    private EditText cardNumEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_card_valid);
        initView();
    }

    private void initView() {
        dialog = new LoadingDialog(this);
        topTitle = (TextView) findViewById(R.id.top_title);
        btnReturn = (Button) findViewById(R.id.btn_back);
        btnReturn.setOnClickListener(this);
        btnReturn.setVisibility(View.VISIBLE);
        topTitle.setText("绑定会员卡");
        cardNumEt = (EditText) findViewById(R.id.vip_card_num_valid_et);
        findViewById(R.id.vip_card_valid_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // The keyboard is hidden first so it does not stay on screen after leaving. When this
        // activity is embedded in a parent activity, the parent handles back so the whole
        // container navigates together.
        ToolsUtil.hideInput(thisActivity);

        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    private void getValidVipCard() {

        String cardNumStr = cardNumEt.getText().toString();

        // Only an empty field is rejected; a number made only of spaces is still sent.
        if (cardNumStr == null || cardNumStr.length() == 0) {
            Toast.makeText(thisActivity, "会员卡号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.show();

        ParamMap params = new ParamMap();
        params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
        // The card number is sent under the key "password".
        params.put("password", cardNumStr);

        CommAsyncTask task = new CommAsyncTask(thisActivity, "check", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {

                // A missing status defaults to 0, so it is treated as a failure and the server's
                // "info" text is shown.
                int status = param.getInt("status", 0);

                if (dialog != null) {
                    dialog.hide();
                }

                if (status == 1) {
                    // If the response has no level, level 1 is passed on.
                    int level = param.getInt("level", 1);
                    go2BindVipCard(level);
                } else {
                    Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String err) {
                if (dialog != null) {
                    dialog.hide();
                }
                Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
            }
        });

        task.execute(params);

    }

    private void go2BindVipCard(int level) {

        ToolsUtil.hideInput(thisActivity);

        Intent intent = new Intent(thisActivity, VipCardBind2Activity.class);

        intent.putExtra("level", level);

        // Request code 1 must match the case in onActivityResult, or the chain of results breaks.
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed binding leaves the user on this form to try again.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1:
                    pageTurn();
                    break;
            }

        }

    }

    private void pageTurn() {

        ToolsUtil.hideInput(thisActivity);

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onDestroy() {

        // Dismissing here releases the dialog window even if the request is still pending when the
        // activity is destroyed.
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
            case R.id.vip_card_valid_submit_btn:
                getValidVipCard();
                break;
        }

    }

}
