/*
 * Shows the signed-in user's delivery addresses in a list and lets them add, edit, delete or mark
 * one as default. Each action calls a remote method through CommAsyncTask. Each completion
 * callback of those calls ends by fetching the whole list again with getDeliveryAddress. That
 * fetch rebuilds dataList and refreshes the adapter. dataList is shared by reference with the
 * adapter, so the list view reads whatever the last successful fetch stored. The cached default
 * address is updated by the action callbacks and also by the adapter as it draws the row flagged
 * default.
 */
package cn.meltavo.acerdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.AddressInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class AddressManagerActivity extends BaseActivity implements View.OnClickListener {


    private TextView topTitle;
    private TextView btnRightOper;

    private Button btnReturn;

    private PullToRefreshListView listView;
    private MyAdapter adapter;
    /**
     * Backing list for the adapter. The adapter holds this same instance, so clearing and
     * refilling it here changes what the list shows once notifyDataSetChanged runs.
     */
    private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();

    /**
     * One loading dialog shared by all remote calls. Each callback hides it, and onDestroy
     * dismisses it so it does not outlive the window.
     */
    private LoadingDialog dialog;

    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_manager);
        btnRightOper = (TextView) findViewById(R.id.btn_right_oper);
        // The right-hand header button opens AddressDetailActivity with no address extra to create
        // a new entry (see onClick).
        btnRightOper.setText("新增");
        btnRightOper.setVisibility(View.VISIBLE);
        btnRightOper.setOnClickListener(this);
        initView();
    }

    private void initView() {
        dialog = new LoadingDialog(this);
        topTitle = (TextView) findViewById(R.id.top_title);
        btnReturn = (Button) findViewById(R.id.btn_back);
        btnReturn.setOnClickListener(this);
        btnReturn.setVisibility(View.VISIBLE);

        topTitle.setText("管理收货地址");

        listView = (PullToRefreshListView) findViewById(R.id.address_manager_list);
        adapter = new MyAdapter(thisActivity,dataList);
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so the list changes only through getDeliveryAddress.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        getDeliveryAddress();
    }

    /**
     * 获取用户地址列表
     */
    private void getDeliveryAddress() {
        ParamMap params = new ParamMap();
        params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);

        dialog.show();

        new CommAsyncTask(thisActivity, "getDeliveryAddress", new RemoteAsyncTask.TaskFinishedListener() {

            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {
                // A missing status reads as 0 and takes the error branch, which toasts the
                // server's "info" text.
                int status = param.getInt("status", 0);
                if (dialog != null) {
                    dialog.hide();
                }
                if (status == 1) {
                    // Cleared only on success, so a failed fetch leaves the previous rows on
                    // screen.
                    dataList.clear();

                    // "data" holds one ParamMap per address, each turned into an AddressInfo. A
                    // null array leaves the list empty, for example after the last address is
                    // deleted.
                    Object[] data = (Object[]) param.get("data");


                    if (data != null) {
                        for (int i = 0; i < data.length; i++) {
                            ParamMap itemPm = (ParamMap) data[i];
                            AddressInfo item = new AddressInfo();
                            item.loadFromServerData(itemPm);
                            dataList.add(item);
                        }
                    }
                    updateView();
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
        }).execute(params);
    }

    private void updateView() {
        // Reassigns the instance the adapter already holds; the redraw itself comes from
        // notifyDataSetChanged.
        adapter.mList = dataList;
        adapter.notifyDataSetChanged();
    }

    /**
     * No loading dialog is shown for this call. onFinished writes the cache only on status 1,
     * and the reload that follows rewrites it from whichever row the server flags as default.
     */
    private void setDefaultAddress(final AddressInfo address) {
        ParamMap params = new ParamMap();
        params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
        params.put("subId", address.id);

        new CommAsyncTask(thisActivity, "setDefaultAddress", new RemoteAsyncTask.TaskFinishedListener() {

            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {

                if (param.getInt("status", 0) == 1) {
                    CacheService.saveParcelableData2Cache(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS), address);
                }
                // The reload runs whatever the status, so a refused request still redraws the list
                // from the server's current state.
                getDeliveryAddress();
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

    private void removeDeliveryAddress(final AddressInfo address) {
        ParamMap params = new ParamMap();
        dialog.show();
        params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
        params.put("subId", address.id);


        new CommAsyncTask(thisActivity, "removeDeliveryAddress", new RemoteAsyncTask.TaskFinishedListener() {

            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {
                if (dialog != null) {
                    dialog.hide();
                }
                if (param != null) {
                    int status = param.getInt("status", 0);
                    if (status == 1) {
                        // Only deleting the row flagged default clears the cached default to null.
                        // Deleting any other row leaves the cache as it was.
                        if (address.defaultFlag == 1) {
                            CacheService.saveParcelableData2Cache(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS), null);
                        }
                    }
                }
                // The reload runs even when param is null or status is not 1.
                getDeliveryAddress();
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

    @Override
    public void onBackPressed() {
        ToolsUtil.hideInput(thisActivity);
        // When this activity is hosted inside a parent (getParent non-null), the back press goes
        // to the parent, which decides what closes. The keyboard is hidden first in both cases.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void submitFeedBack() {

        String contentStr = contentEt.getText().toString();
        if (contentStr == null || contentStr.length() == 0) {
            Toast.makeText(thisActivity, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();

        ParamMap params = new ParamMap();
        params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
        params.put("content", contentStr);

        new CommAsyncTask(thisActivity, "saveUserAdvice", new RemoteAsyncTask.TaskFinishedListener() {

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
                    Toast.makeText(thisActivity, "提交成功", Toast.LENGTH_SHORT).show();
                    pageTurn();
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
        }).execute(params);
    }

    private void pageTurn() {
        ToolsUtil.hideInput(thisActivity);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);// 通知上一个Activity现在已返回
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismiss rather than hide, so the dialog window is released before the activity is
        // destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from AddressDetailActivity after an add or edit shows
        // the updated list.
        getDeliveryAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_right_oper:
                // No "address" extra is passed here, unlike the edit button in getView, which
                // passes the tapped AddressInfo.
                Intent intent = new Intent(thisActivity, AddressDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Adapter over the activity's dataList. Each row binds one AddressInfo and wires its edit,
     * delete and set-default buttons back to the activity's methods.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

        public MyAdapter(Context context, ArrayList<Parcelable> list) {
            mContext = context;
            mList = list;
        }

        private Context mContext;

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {

            return mList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so item ids carry no meaning here.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AddressInfo item = (AddressInfo) mList.get(position);
            // Rows are recycled: an existing convertView is reused and only re-bound, so every
            // text, background and listener must be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.address_manager_list_item, null);
            }

            TextView contactNameTv = (TextView) convertView.findViewById(R.id.address_contact_name);
            TextView contactPhoneTv = (TextView) convertView.findViewById(R.id.address_contact_phone);
            TextView descTv = (TextView) convertView.findViewById(R.id.address_desc_tv);
            TextView isDefaultTv = (TextView) convertView.findViewById(R.id.address_is_default_logo);

            TextView editTv = (TextView) convertView.findViewById(R.id.address_edit_btn);
            TextView delTv = (TextView) convertView.findViewById(R.id.address_del_btn);
            TextView setDefaultTv = (TextView) convertView.findViewById(R.id.address_set_default_btn);

            contactNameTv.setText(item.name);
            // defaultFlag 1 marks the default row. For example, phone "123" is shown as "123 默认地址"
            // with the default icon; any other value shows the bare phone and the non-default
            // icon.
            if (item.defaultFlag == 1) {
                contactPhoneTv.setText(item.phone + " 默认地址");
                isDefaultTv.setBackgroundResource(R.drawable.icon_default_address_btn);

                // Binding the default row also writes it to the cache. After each reload, the
                // cached default therefore follows the row the server flags, once that row is
                // drawn.
                CacheService.saveParcelableData2Cache(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS), item);
            } else {
                contactPhoneTv.setText(item.phone);
                isDefaultTv.setBackgroundResource(R.drawable.icon_no_default_address_btn);
            }
            descTv.setText(item.desc);

            // Each button carries its row's AddressInfo as a tag, and its listener reads the item
            // from the clicked view. This keeps a recycled row view acting on the item it was last
            // bound to.
            editTv.setTag(item);
            editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AddressInfo tmp = (AddressInfo) v.getTag();
                    Intent intent = new Intent(thisActivity, AddressDetailActivity.class);
                    intent.putExtra("address", tmp);
                    thisActivity.startActivity(intent);
                }
            });

            delTv.setTag(item);
            delTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressInfo tmp = (AddressInfo) v.getTag();
                    // The delete request is sent at once, with no confirmation step.
                    removeDeliveryAddress(tmp);
                }
            });

            setDefaultTv.setTag(item);
            setDefaultTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressInfo tmp = (AddressInfo) v.getTag();
                    setDefaultAddress(tmp);
                }
            });

            return convertView;
        }
    }
}
