/*
 * Lets the user browse doctors by filtering on province, city and hospital, department, disease
 * and weekday, or by searching a keyword. The chosen filters are stored as strings in sdl under
 * KEY_SELECT_* keys, and the lists fetched from the server are cached through CacheService, so the
 * screen can show its last state before any request returns. Each remote call runs through
 * CommAsyncTask, fills one of the shared list fields, and then calls the matching update*View
 * method, which points that panel's adapter at the field again and redraws it on the UI thread.
 * Several panels share one area, and the code switches between them with setVisibility. In select
 * mode a tapped doctor opens the detail screen for a result, and the doctor picked there is
 * returned to this activity's own caller.
 */
package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.CityBean;
import cn.meltavo.acerdoctor.vo.DiseaseBean;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.HospitolBean;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * onClick serves the back button, the search and clear buttons, the province label and the three
 * filter tabs (department, disease, time), so every one of those views registers this activity as
 * its listener.
 */
public class FindDoctorActivity extends BaseActivity implements View.OnClickListener{
    private Button btnReturn;
    private TextView topTitle;
    private View provinceView;
    private View cityHospitolView;
    private View belowSearchView;
    private View doctorView;
    private PullToRefreshListView doctorListView;
    private TextView provinceTv;
    private PullToRefreshListView cityListView;
    private PullToRefreshListView hospitolListView;
    private View diseaseView;
    private View timeView;
    private View departmentView;
    private PullToRefreshListView departmentListView;
    private TextView keshiTv;
    private TextView jibingTv;
    private TextView timeTv;
    private Button searchBtn;
    /**
     * Each adapter keeps its own reference to a list. When a list field below is given a new
     * object, the panel shows the old list until the matching update*View method points the
     * adapter at the field again.
     */
    private MyDoctorAdapter doctorAdapter;
    private MyProvinceAdapter provinceAdapter;
    private MyCityAdapter cityAdapter;
    private MyHospitolAdapter hospitolAdapter;
    private MyDepartmentAdapter departmentAdapter;
    private EditText searchKeyEt;
    private Button deleteBtn;
    private PullToRefreshListView diseaseIncludeListView;
    private GridView provinceGv;
    private LoadingDialog dialog;
    private PullToRefreshListView timeListView;
    private int weekday = 1;
    /**
     * Doctor rows shown in doctorListView. Server responses clear and refill this list in place.
     * It gets a new object only when it is loaded from the cache during initView, before
     * doctorAdapter is built.
     */
    private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
    /**
     * Province names for the grid. Whenever this code builds the list itself it puts the 全部 (All)
     * entry first, ahead of the server's provinces.
     */
    private ArrayList<String> provinceList = new ArrayList<String>();
    private ArrayList<Parcelable> cityList = new ArrayList<Parcelable>();
    private ArrayList<Parcelable> hospitolList = new ArrayList<Parcelable>();
    private ArrayList<String> departmentList = new ArrayList<String>();
    /**
     * DiseaseBean entries, each carrying a category and its own dataList of sub-items.
     */
    private ArrayList<Parcelable> diseaseList = new ArrayList<Parcelable>();
    /**
     * Holds the dataList reference of the currently chosen DiseaseBean, not a copy, or a new empty
     * list when no category matches.
     */
    private ArrayList<String> diseaseIncludeList = new ArrayList<String>();


    private ArrayList<String>  timeList = new ArrayList<String>();
    private MyDiseaseIncludeAdapter diseaseIncludeAdapter;
    private PullToRefreshListView diseaseListView;
    private MyDiseaseAdapter diseaseAdapter;
    private MyTimeAdapter timeAdapter;
    /**
     * Read from the "isSelect" intent extra. getDoctorsByCond then asks only for type "1", and
     * tapping a doctor opens the detail screen for a result instead of a plain launch.
     */
    private boolean isSelect = false;//是否为选择医生模式
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The isSelect extra is read before initView, because initView may start getDoctorsByCond,
        // and that method reads isSelect to pick the type parameter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_doctor);
        Bundle b = getIntent().getExtras();
        if(b != null){
            if(b.containsKey("isSelect")){
                this.isSelect = b.getBoolean("isSelect",false);
            }
        }
        initView();
        // Starts with the default layout: the doctor list is shown and every picker panel is
        // hidden.
        resetView();
    }

    /**
     * Default layout, used whenever a picker closes. The search bar area and the doctor list are
     * visible, and the province, city/hospital, disease, time and department panels are gone.
     */
    private void resetView() {
        provinceView.setVisibility(View.GONE);
        cityHospitolView.setVisibility(View.GONE);
        belowSearchView.setVisibility(View.VISIBLE);
        doctorView.setVisibility(View.VISIBLE);
        diseaseView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        departmentView.setVisibility(View.GONE);
    }
    private void initView() {
        dialog = new LoadingDialog(this);
        this.topTitle = (TextView)findViewById(R.id.top_title);
        this.btnReturn = (Button)findViewById(R.id.btn_back);
        // With a parent activity (an embedding host), the back button is hidden, and onBackPressed
        // forwards the press to that parent instead.
        if(getParent() != null){
            this.btnReturn.setVisibility(View.GONE);
        }else{
            this.btnReturn.setOnClickListener(this);
            this.btnReturn.setVisibility(View.VISIBLE);
        }
        this.topTitle.setText("找医生");
        this.searchKeyEt = (EditText)findViewById(R.id.find_doctor_city_search_content_tv);
        this.searchBtn = (Button)findViewById(R.id.find_doctor_search_btn);
        this.deleteBtn = (Button)findViewById(R.id.find_doctor_delete_btn);
        deleteBtn.setOnClickListener(this);
        this.searchBtn.setOnClickListener(this);
        // The search and clear buttons appear only while the field holds at least one character,
        // so an empty field hides both of them again.
        this.searchKeyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() != 0){
                    searchBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                }else{
                    searchBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.doctorView = findViewById(R.id.find_doctor_list_layout);
        this.provinceView = findViewById(R.id.find_doctor_province_layout);
        this.belowSearchView = findViewById(R.id.find_doctor_below_search_layout);
        this.cityHospitolView = findViewById(R.id.find_doctor_city_and_hospitol_layout);
        this.diseaseView = findViewById(R.id.find_doctor_disease_layout);
        this.departmentView = findViewById(R.id.find_doctor_department_list_layout);
        this.timeView = findViewById(R.id.find_doctor_time_list_layout);
        this.keshiTv = (TextView)findViewById(R.id.find_doctor_search_keshi_tv);
        keshiTv.setOnClickListener(this);
        this.jibingTv = (TextView)findViewById(R.id.find_doctor_search_jibing_tv);
        jibingTv.setOnClickListener(this);
        this.timeTv = (TextView)findViewById(R.id.find_doctor_search_time_tv);
        timeTv.setOnClickListener(this);

        this.doctorListView = (PullToRefreshListView)findViewById(R.id.find_doctor_list);
        // Cached doctors are shown at once. A fetch starts only when the cache gives nothing or an
        // empty list, and false keeps the panels as they are when it returns. The new list is
        // assigned before the fetch, so the adapter built below wraps the same object that the
        // response fills.
        dataList = CacheService.loadCachedDataList(CacheService.Crc64Long("KEY_FIND_DOCTOR_LIST"));
        if(dataList == null || dataList.size() == 0){
            dataList = new ArrayList<Parcelable>();
            getDoctorsByCond(false);
        }
        this.doctorAdapter = new MyDoctorAdapter(this.thisActivity,dataList);
        this.doctorListView.setAdapter(doctorAdapter);
        this.doctorListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.doctorListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The code treats the click position as one past the list index, because the
                // refreshable list places a header row first, so position-1 indexes dataList. The
                // other list click handlers below use the same offset.
                DoctorInfo doctor = (DoctorInfo)dataList.get(position-1);
                Intent intent = new Intent(thisActivity,DoctorDetailActivity.class);
                intent.putExtra("doctor",doctor);
                intent.putExtra("isSelect",isSelect);
                // Request code 0 is the only code that onActivityResult handles; that path passes
                // the chosen doctor back to this screen's caller.
                if(isSelect){
                    startActivityForResult(intent,0);
                }else{
                    startActivity(intent);
                }
            }
        });
        // The province list comes from the string cache. On first use it is seeded with just 全部
        // (All), that entry is stored as the selected province, and the seed is cached, so the
        // grid is never empty.
        provinceList = ToolsUtil.loadStringCachedDataList(CacheService.Crc64Long("KEY_FIND_DOCTOR_PROVINCE_LIST"));
        if(provinceList == null){
            provinceList = new ArrayList<String>();
        }
        if(provinceList.size() == 0){
            provinceList.add("全部");
            sdl.setStringValue("KEY_SELECT_PROVINCE","全部");
            ToolsUtil.saveStringDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_PROVINCE_LIST"), provinceList);
        }
        this.provinceGv = (GridView)findViewById(R.id.find_doctor_province_list);
        this.provinceAdapter = new MyProvinceAdapter(thisActivity,provinceList);
        this.provinceGv.setAdapter(provinceAdapter);
        this.provinceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // GridView positions have no header offset, so position indexes provinceList
                // directly.
                String province = provinceList.get(position);
                String oldSelect = sdl.getStringValue("KEY_SELECT_PROVINCE","");
                sdl.setStringValue("KEY_SELECT_PROVINCE", province);
                provinceTv.setText(province);
                // A different province invalidates the cached cities and the stored city and
                // hospital. Tapping the same province again keeps them.
                if(!oldSelect.equals(province)){
                    CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_CITY_LIST"), new ArrayList<Parcelable>());
                    sdl.removeValue("KEY_SELECT_CITY");
                    sdl.removeValue("KEY_SELECT_HOSPITOL");
                }
                // Choosing 全部 (All) clears every filter except the province itself (see
                // clearAllData) and empties the doctor list and its cache. It then refetches with
                // no area filter. updateView(true) shows the empty list and closes the pickers at
                // once, before the response arrives.
                if(province.equals("全部")){
                    clearAllData();
                    dataList.clear();
                    CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_LIST"),dataList);
                    getDoctorsByCond(true);
                    updateView(true);
                }else{
                    // Any real province opens the city/hospital panel in place of the doctor list.
                    provinceView.setVisibility(View.GONE);
                    cityHospitolView.setVisibility(View.VISIBLE);
                    belowSearchView.setVisibility(View.VISIBLE);
                    doctorView.setVisibility(View.GONE);
                    diseaseView.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    departmentView.setVisibility(View.GONE);
                    // The cached cities are shown right away if there are any, and getCityArea
                    // then replaces them. A cache miss leaves a new list that the adapter sees
                    // only once the response calls updateCityView.
                    cityList = CacheService.loadCachedDataList(CacheService.Crc64Long("KEY_FIND_DOCTOR_CITY_LIST"));
                    if(cityList == null){
                        cityList = new ArrayList<Parcelable>();
                    }else{
                        // updateCityView also requests hospitals, for the stored city or else the
                        // first city in the list.
                        updateCityView();
                    }
                    getCityArea(province);
                    // With no stored city, the hospital column is emptied and its cache cleared.
                    // Otherwise the cached hospitals are shown and then refreshed for that city.
                    String selectCityStr = sdl.getStringValue("KEY_SELECT_CITY","");
                    if(selectCityStr == null || selectCityStr.length() == 0){
                        hospitolList.clear();
                        CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_HOSPITOL_LIST"),hospitolList);
                        updateHospitolView();
                    }else{
                        hospitolList = CacheService.loadCachedDataList(CacheService.Crc64Long("KEY_FIND_DOCTOR_HOSPITOL_LIST"));
                        if(hospitolList == null){
                            hospitolList = new ArrayList<Parcelable>();
                        }else{
                            updateHospitolView();
                        }
                        getHospital(selectCityStr);
                    }
                }
            }
        });
        provinceTv = (TextView)findViewById(R.id.find_doctor_city_tv);
        provinceTv.setOnClickListener(this);
        // Shows the stored province, which is 全部 (All) after the first run, because the seeding
        // above stores it.
        provinceTv.setText(sdl.getStringValue("KEY_SELECT_PROVINCE",""));
        cityListView = (PullToRefreshListView)findViewById(R.id.find_doctor_city_list);
        this.cityListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.cityAdapter = new MyCityAdapter(this.thisActivity,cityList);
        this.cityListView.setAdapter(this.cityAdapter);
        this.cityListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The old city is read before it is overwritten, so that a change can be detected.
                String oldSelectStr = sdl.getStringValue("KEY_SELECT_CITY","");
                CityBean city = (CityBean)cityList.get(position-1);
                //保存当前城市
                sdl.setStringValue("KEY_SELECT_CITY", city.city);
                // Only a real change clears the hospital list, its cache and the stored hospital.
                // Tapping the same city again keeps the hospital highlight.
                if(!oldSelectStr.equals(city.city)){
                    hospitolList.clear();
                    CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_HOSPITOL_LIST"),hospitolList);
                    sdl.removeValue("KEY_SELECT_HOSPITOL");
                }
                // Redraws the city highlight. This call also requests hospitals for the city just
                // stored, alongside the explicit getHospital below.
                updateCityView();
                getHospital(city.city);
                updateHospitolView();
            }
        });

        this.hospitolListView = (PullToRefreshListView)findViewById(R.id.find_doctor_hospitol_list);
        this.hospitolListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.hospitolListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.hospitolAdapter = new MyHospitolAdapter(this.thisActivity,hospitolList);
        this.hospitolListView.setAdapter(this.hospitolAdapter);
        this.hospitolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The stored hospital name takes priority in getDoctorsByCond: the province filter
                // is then dropped and the hospital is sent instead.
                HospitolBean item = (HospitolBean)hospitolList.get(position-1);
                //保存当前医院
                sdl.setStringValue("KEY_SELECT_HOSPITOL", item.name);
                cityHospitolView.setVisibility(View.GONE);
                doctorView.setVisibility(View.VISIBLE);
                //更新当前选择项
                updateHospitolView();
                // true closes the remaining pickers through updateView once the doctors arrive.
                getDoctorsByCond(true);
            }
        });
        this.departmentListView = (PullToRefreshListView)findViewById(R.id.find_doctor_department_list);
        //获取所有科室列表
        String[] departmentArr = this.res.getStringArray(R.array.find_doctor_department);
        if(departmentArr != null){
            departmentList.clear();
            for(int i=0;i<departmentArr.length;i++){
                departmentList.add(departmentArr[i]);
            }
        }
        this.departmentListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.departmentAdapter = new MyDepartmentAdapter(this.thisActivity,departmentList);
        this.departmentListView.setAdapter(departmentAdapter);
        this.departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // A department click stores the choice, refetches with it, closes all panels and
                // clears every tab highlight. getDoctorsByCond leaves out the department when it
                // equals 全部科室 (all departments).
                String selectDepartment = departmentList.get(position-1);
                sdl.setStringValue("KEY_SELECT_DEPARTMENT", selectDepartment);
                getDoctorsByCond(true);
                resetView();
                updateDepartmentView();
                showTabType(-1);
            }
        });
        this.diseaseListView = (PullToRefreshListView)findViewById(R.id.find_doctor_disease_list);
        // Diseases are fetched here only when the cache returns null. A cached empty list skips
        // the fetch, although opening the disease tab always calls getDisease.
        diseaseList = CacheService.loadCachedDataList(CacheService.Crc64Long("KEY_FIND_DOCTOR_DISEASE_LIST"));
        if(diseaseList == null){
            diseaseList = new ArrayList<Parcelable>();
            getDisease();
        }
        this.diseaseListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.diseaseAdapter = new MyDiseaseAdapter(this.thisActivity,diseaseList);
        this.diseaseListView.setAdapter(diseaseAdapter);
        this.diseaseListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.diseaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Choosing a category redraws both disease columns but starts no doctor query. The
                // query waits for a sub-item click.
                DiseaseBean item = (DiseaseBean)diseaseList.get(position-1);
                //保存当前疾病类别
                sdl.setStringValue("KEY_SELECT_DISEASE", item.category);
                // Shares the bean's own list, so the sub-item column shows exactly that category's
                // entries.
                diseaseIncludeList = item.dataList;
                //更新当前选择项
                updateDiseaseView();
                updateDiseaseIncludeView();
            }
        });
        // Restores the sub-items of the category stored last time. This step depends on
        // diseaseList having been loaded just above. An unknown or empty name gives an empty list.
        String selectDiseaseStr = sdl.getStringValue("KEY_SELECT_DISEASE", "");
        diseaseIncludeList = getDiseaseIncludeListByName(selectDiseaseStr);
        this.diseaseIncludeListView = (PullToRefreshListView)findViewById(R.id.find_doctor_disease_include_list);
        this.diseaseIncludeAdapter = new MyDiseaseIncludeAdapter(this.thisActivity,diseaseIncludeList);
        this.diseaseIncludeListView.setAdapter(diseaseIncludeAdapter);
        this.diseaseIncludeListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.diseaseIncludeListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.diseaseIncludeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The sub-item is stored only for highlighting. getDoctorsByCond sends the
                // category stored under KEY_SELECT_DISEASE as its disease parameter.
                String includeDisease = diseaseIncludeList.get(position-1);
                //保存当前疾病
                sdl.setStringValue("KEY_SELECT_DISEASE_INCLUDE", includeDisease);
                //更新当前选择项
                updateDiseaseIncludeView();
                getDoctorsByCond(true);
                resetView();
                showTabType(-1);
            }
        });

        this.timeListView = (PullToRefreshListView)findViewById(R.id.find_doctor_time_list);
        // Seven day labels, taken from DateUtil for offsets 1 through 7 after the current day.
        // Clearing the list first keeps it at seven entries.
        timeList.clear();
        for(int i=0;i<7;i++){
            timeList.add(DateUtil.getWeekByAfterCurDay(i+1));
        }
        this.timeListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        this.timeAdapter = new MyTimeAdapter(this.thisActivity,timeList);
        this.timeListView.setAdapter(timeAdapter);
        this.timeListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                //保存当前时间
                sdl.setStringValue("KEY_SELECT_TIME", position-1+"");
                //更新当前选择项
                updateTimeView();
                getDoctorsByCond(true);
                resetView();
                showTabType(-1);
            }
        });
    }

    /**
     * Removes every stored filter except the province, so the 全部 (All) choice that the caller has
     * just stored survives.
     */
    private void clearAllData() {
        sdl.removeValue("KEY_SELECT_CITY");
        sdl.removeValue("KEY_SELECT_HOSPITOL");
        sdl.removeValue("KEY_SELECT_DEPARTMENT");
        sdl.removeValue("KEY_SELECT_DISEASE");
        sdl.removeValue("KEY_SELECT_DISEASE_INCLUDE");
        sdl.removeValue("KEY_SELECT_TIME");
    }

    /**
     * Scans diseaseList in order and takes the first bean whose category equals the name. The
     * result is also written to diseaseIncludeList, and updateDiseaseView relies on that side
     * effect.
     */
    private ArrayList<String> getDiseaseIncludeListByName(String selectDiseaseStr) {
        for(int i=0;i<diseaseList.size();i++){
            DiseaseBean item = (DiseaseBean)diseaseList.get(i);
            if(item.category.equals(selectDiseaseStr)){
                diseaseIncludeList = item.dataList;
                return diseaseIncludeList;
            }
        }
        // No match, which includes an empty name or an empty diseaseList, yields a new empty list.
        // The sub-item column then shows nothing.
        diseaseIncludeList = new ArrayList<String>();
        return diseaseIncludeList;
    }

    /**
     * Goes through runOnUiThread, so callers can use it from the UI thread or from a task
     * callback. The adapter is pointed at dataList again, because that field may hold a different
     * object than the one the adapter was built with.
     */
    private void updateView(final boolean isNeedReset){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doctorAdapter.mList = dataList;
                doctorAdapter.notifyDataSetChanged();
                if(isNeedReset){
                    resetView();
                }
            }
        });
    }
    /**
     * Adapter for the doctor rows. The outer class assigns mList directly, which Java allows
     * because it is an inner class.
     */
    private class MyDoctorAdapter extends BaseAdapter {
        private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
        private Context mContext;
        public MyDoctorAdapter(Context context,ArrayList<Parcelable> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Item ids are all 0. The click handlers index the list by position instead.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DoctorInfo item = (DoctorInfo)mList.get(position);
            if(convertView == null){
                // A recycled row is reused as it is, so every field below is set on each call to
                // clear values left from the previous doctor.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_list_item, null);
            }
            final CircleImageView logoIV = (CircleImageView)convertView.findViewById(R.id.find_doctor_logo);
            TextView nameTv = (TextView)convertView.findViewById(R.id.find_doctor_name);
            TextView hospitolTv = (TextView)convertView.findViewById(R.id.find_doctor_hospitol_name);
            TextView departmentTv = (TextView)convertView.findViewById(R.id.find_doctor_department);
            TextView medicalLevelTv = (TextView)convertView.findViewById(R.id.find_doctor_medicalLevel);
            TextView descTv = (TextView)convertView.findViewById(R.id.find_doctor_desc);
            TextView isSanJiaTv = (TextView)convertView.findViewById(R.id.find_doctor_hospitol_is_sanjia);
            TextView isHomeDoctorTv = (TextView)convertView.findViewById(R.id.find_doctor_is_home_doctor);
            TextView wenzhenTv = (TextView)convertView.findViewById(R.id.find_doctor_wuxian_wenzhen);
            TextView menzhenTv = (TextView)convertView.findViewById(R.id.find_doctor_wuxian_menzhen);

            // The visibility flags are reset on every row, since a recycled row may carry the
            // previous doctor's state.
            isHomeDoctorTv.setVisibility(View.VISIBLE);
            wenzhenTv.setVisibility(View.INVISIBLE);
            menzhenTv.setVisibility(View.VISIBLE);
            // The wenzhen label is shown only for type "4". It stays INVISIBLE otherwise, which
            // keeps its layout space.
            if ((item.type != null && item.type.length() != 0)&&item.type.equals("4")){
                wenzhenTv.setVisibility(View.VISIBLE);
            }
            isSanJiaTv.setVisibility(View.GONE);
            nameTv.setText(item.name);
            hospitolTv.setText(item.hospital);
            departmentTv.setText(item.department);
            medicalLevelTv.setText(item.title);
            descTv.setText(item.desc.trim());
            // A recycled row drops the previous doctor's avatar, and a late load only sets the
            // avatar of the doctor the row still shows.
            logoIV.setImageDrawable(null);
            logoIV.setTag(item);
            if(item.headImgUri != null && item.headImgUri.length() != 0){
                // The avatar is decoded at 70dp converted to pixels, square, and GIFs are not
                // ignored.
                int size = ToolsUtil.dip2px(thisActivity, 70.0F);
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setIgnoreGif(false)
                        .setSize(size, size)
                        .build();
                x.image().loadDrawable(item.headImgUri, imageOptions, new Callback.CommonCallback<Drawable>() {

                    @Override
                    public void onSuccess(Drawable drawable) {
                        if (drawable != null && logoIV.getTag() == item){
                            logoIV.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
            return convertView;
        }
    }
    /**
     * 根据搜索条件返回医生列表
     * @param isNeedReset
     */
    private void getDoctorsByCond(final boolean isNeedReset) {
        // Builds the query from the stored filters. Each filter is added only when it is
        // non-empty, so with nothing stored the request carries just the type.
        ParamMap params = new ParamMap();
        if(isSelect){
            params.put("type", "1");
        }else{
            params.put("type", "1,2,4");
        }
        // The area filter is either the hospital or the province, never both. The province is sent
        // only when no hospital is stored and it is not 全部 (All).
        String hospital = sdl.getStringValue("KEY_SELECT_HOSPITOL", "");
        if(hospital != null && hospital.length() != 0){
            params.put("hospital", hospital);
        }else{//如果选择为全部，则不按省份搜索
            String province = sdl.getStringValue("KEY_SELECT_PROVINCE", "");
            if(province != null && province.length() != 0 && !province.equals("全部")){
                params.put("province", province);
            }
        }

        String department = sdl.getStringValue("KEY_SELECT_DEPARTMENT", "");
        // 全部科室 (all departments) counts as no department filter.
        if((department != null && department.length() != 0) && !department.equals("全部科室")){
            params.put("department", department);
        }
        // The disease parameter is the stored category, not the stored sub-item.
        String disease = sdl.getStringValue("KEY_SELECT_DISEASE", "");
        if(disease != null && disease.length() != 0){
            params.put("disease", disease);
        }
        String weekdayStr = sdl.getStringValue("KEY_SELECT_TIME", "");
        // The stored string is parsed as the weekday index. An empty or unparsable value throws,
        // and the empty catch then leaves weekday out. For example, "" adds nothing, while "2"
        // adds weekday 2.
        try{
            if(weekdayStr != null || weekdayStr.length() != 0){
                params.put("weekday", Integer.parseInt(weekdayStr));
            }
        }catch(Exception e){}
        new CommAsyncTask(thisActivity,"getDoctorsByCond", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public boolean onPre() {
                return true;
            }
            @Override
            public void onFinished(ParamMap param) {
                // The refresh indicator is stopped on both success and error, even though pulling
                // is disabled on this list.
                doctorListView.onRefreshComplete();
                // A null result leaves the current rows and the cache untouched.
                if(param != null) {
                    // Cleared and refilled in place, so doctorAdapter keeps a valid reference to
                    // the same list.
                    dataList.clear();
                    // Each entry of "data" is cast to ParamMap and converted by
                    // DoctorInfo.loadFromServerData, one row per entry, in server order.
                    Object[] doctors = (Object[])param.get("data");
                    if(doctors != null){
                        for(int i=0;i<doctors.length;i++){
                            ParamMap pm = (ParamMap)doctors[i];
                            DoctorInfo item = new DoctorInfo();
                            item.loadFromServerData(pm);
                            dataList.add(item);
                        }
                    }
                    // The cache is overwritten with exactly what is now displayed, so the next
                    // initView shows this result without a request.
                    CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_LIST"), dataList);
                    updateView(isNeedReset);
                }
            }
            @Override
            public void onError(String err) {
                doctorListView.onRefreshComplete();
                Toast.makeText(thisActivity,err,Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }
    /**
     * 搜索医生， 通过关键字
     */
    private void searchDoctorsByConf() {
        // A keyword search sends only the "key" parameter and ignores every stored filter. An
        // empty field shows a toast and sends no request.
        ParamMap params = new ParamMap();
        String keyStr = this.searchKeyEt.getText().toString();
        if(keyStr != null && keyStr.length() != 0){
            // The loading dialog is shown before the request and hidden on both success and error.
            dialog.show();
            ToolsUtil.hideInput(this.thisActivity);
            params.put("key", keyStr);
            new CommAsyncTask(thisActivity,"searchDoctorsByConf", new RemoteAsyncTask.TaskFinishedListener() {
                @Override
                public boolean onPre() {
                    return true;
                }
                @Override
                public void onFinished(ParamMap param) {
                    if(dialog != null){
                        dialog.hide();
                    }
                    if(param != null) {
                        Object[] doctors = (Object[])param.get("data");
                        // The rows are replaced only when "data" is present. A result without it
                        // keeps the old rows, and the code below still saves them to the cache and
                        // redraws them.
                        if(doctors != null){
                            dataList.clear();
                            for(int i=0;i<doctors.length;i++){
                                ParamMap pm = (ParamMap)doctors[i];
                                DoctorInfo item = new DoctorInfo();
                                item.loadFromServerData(pm);
                                dataList.add(item);
                            }
                        }
                        CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_LIST"), dataList);
                        // true closes any open picker so the results become visible.
                        updateView(true);
                    }
                }
                @Override
                public void onError(String err) {
                    if(dialog != null){
                        dialog.hide();
                    }
                    Toast.makeText(thisActivity,err,Toast.LENGTH_SHORT).show();
                }
            }).execute(params);
        }else{
            Toast.makeText(thisActivity,"搜索关键词不能为空",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获取省列表
     */
    private void getProvinceArea() {
        // Requests the area list with no province, which this code reads as a list of province
        // name strings.
        ParamMap params = new ParamMap();
        new CommAsyncTask(thisActivity,"getArea", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public boolean onPre() {
                return true;
            }
            @Override
            public void onFinished(ParamMap param) {
                // The list is rebuilt in place, with 全部 (All) always first. On a null result the
                // grid shows only that entry, and that entry is cached.
                provinceList.clear();
                provinceList.add("全部");
                if(param != null) {
                    Object[] provinces = (Object[])param.get("data");
                    if(provinces != null){
                        for(int i=0;i<provinces.length;i++){
                            provinceList.add((String)provinces[i]);
                        }
                    }
                }
                ToolsUtil.saveStringDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_PROVINCE_LIST"), provinceList);
                // This also points the grid's adapter at provinceList again, which onClick may
                // have given a new object loaded from the cache.
                updateProvinceView();
            }
            @Override
            public void onError(String err) {
                Toast.makeText(thisActivity,err,Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }
    /**
     * 根据省获取市
     * @param province
     */
    private void getCityArea(final String province) {
        // Requests the same "getArea" call with a province, and reads each entry as a ParamMap for
        // a CityBean.
        ParamMap params = new ParamMap();
        params.put("province", province);
        new CommAsyncTask(thisActivity,"getArea", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public boolean onPre() {
                return true;
            }
            @Override
            public void onFinished(ParamMap param) {
                if(param != null) {
                    Object[] objs = (Object[])param.get("data");
                    ArrayList<String> cityNameList = new ArrayList<String>();
                    // The old cities are cleared only when the response has data, so a response
                    // with no "data" keeps the previous list, caches it and redraws it.
                    if(objs != null){
                        cityList.clear();
                        for(int i=0;i<objs.length;i++){
                            ParamMap cityPm = (ParamMap)objs[i];
                            CityBean bean = new CityBean();
                            bean.loadFromServerData(cityPm);
                            // Cities are de-duplicated by name, and the first bean for each name
                            // wins. For example, entries A, A, B give the two rows A and B.
                            if(!cityNameList.contains(bean.city)){
                                cityNameList.add(bean.city);
                                cityList.add(bean);
                            }
                        }
                    }
                    CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_CITY_LIST"), cityList);
                    updateCityView();
                }
            }
            @Override
            public void onError(String err) {
                Toast.makeText(thisActivity,err,Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }
    /**
     * 根据市获取医院
     * @param city
     */
    private void getHospital(final String city) {
        ParamMap params = new ParamMap();
        params.put("city", city);
        new CommAsyncTask(thisActivity,"getHospital", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public boolean onPre() {
                return true;
            }
            @Override
            public void onFinished(ParamMap param) {
                // The hospitals are cleared whenever a result arrives, but the cache is written
                // only when "data" is present. A result without data therefore shows an empty
                // column while the cache keeps the old hospitals.
                if(param != null) {
                    Object[] objs = (Object[])param.get("data");
                    hospitolList.clear();
                    if(objs != null){
                        for(int i=0;i<objs.length;i++){
                            ParamMap pm = (ParamMap)objs[i];
                            HospitolBean bean = new HospitolBean();
                            bean.loadFromServerData(pm);
                            hospitolList.add(bean);
                        }
                        CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_HOSPITOL_LIST"), hospitolList);
                    }
                    updateHospitolView();
                }
            }
            @Override
            public void onError(String err) {
                Toast.makeText(thisActivity,err,Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }
    /**
     * 获取疾病列表
     */
    private void getDisease() {
        // Fetches the disease categories. Each entry becomes a DiseaseBean holding its sub-items.
        ParamMap params = new ParamMap();
        new CommAsyncTask(thisActivity,"getDisease", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public boolean onPre() {
                return true;
            }
            @Override
            public void onFinished(ParamMap param) {
                if(param != null) {
                    Object[] objs = (Object[])param.get("data");
                    if(objs != null){
                        // The old categories are replaced only when the response has data, and
                        // only then is the cache rewritten.
                        diseaseList.clear();
                        for(int i=0;i<objs.length;i++){
                            ParamMap pm = (ParamMap)objs[i];
                            DiseaseBean bean = new DiseaseBean();
                            bean.loadFromServerData(pm);
                            diseaseList.add(bean);
                        }
                        CacheService.saveDataList2Cache(CacheService.Crc64Long("KEY_FIND_DOCTOR_DISEASE_LIST"), diseaseList);
                    }
                    // updateDiseaseView also picks the sub-item list and redraws that column.
                    updateDiseaseView();
                }
            }
            @Override
            public void onError(String err) {
                Toast.makeText(thisActivity,err,Toast.LENGTH_SHORT).show();
            }
        }).execute(params);
    }

    /**
     * 更新省面板
     */
    private void updateProvinceView(){
        // Points the grid's adapter at the current provinceList field and redraws it on the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                provinceAdapter.mList = provinceList;
                provinceAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 更新市面板
     */
    private void updateCityView(){
        // Each call redraws the cities and then requests hospitals: for the stored city, or else
        // for the first city in the list without storing it. With no stored city and an empty
        // list, no request is made. The hospital response calls only updateHospitolView, so these
        // calls do not loop.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cityAdapter.mList = cityList;
                cityAdapter.notifyDataSetChanged();
                String selectCity = sdl.getStringValue("KEY_SELECT_CITY", "");
                if(selectCity == null || selectCity.length() == 0){
                    if(cityList != null && cityList.size() != 0){
                        CityBean city = (CityBean)cityList.get(0);
                        getHospital(city.city);
                    }
                }else{
                    getHospital(selectCity);
                }
            }
        });
    }
    /**
     * 更新城市医院面板
     */
    private void updateHospitolView(){
        // Points the hospital adapter at the current hospitolList field and redraws it, so row
        // highlights follow the stored hospital.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hospitolAdapter.mList = hospitolList;
                hospitolAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 更新科室面板
     */
    private void updateDepartmentView(){
        // The department list never gets a new object, so this call only redraws the highlight for
        // the stored department.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                departmentAdapter.mList = departmentList;
                departmentAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 更新疾病面板
     */
    private void updateDiseaseView(){
        // Redraws the categories, then picks the sub-items of the stored category, or of the first
        // category when none is stored. For example, with nothing stored and categories [X, Y],
        // X's sub-items are shown while no category row is highlighted.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diseaseAdapter.mList = diseaseList;
                diseaseAdapter.notifyDataSetChanged();
                String selectDisease = sdl.getStringValue("KEY_SELECT_DISEASE", "");
                if(selectDisease == null || selectDisease.length() == 0){
                    if(diseaseList != null && diseaseList.size() != 0){
                        DiseaseBean disease = (DiseaseBean)diseaseList.get(0);
                        getDiseaseIncludeListByName(disease.category);
                    }
                }else{
                    getDiseaseIncludeListByName(selectDisease);
                }
                updateDiseaseIncludeView();
            }
        });
    }
    /**
     * 更新疾病子项面板
     */
    private void updateDiseaseIncludeView(){
        // Points the sub-item adapter at the current diseaseIncludeList field, which
        // getDiseaseIncludeListByName or a category click may have replaced.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diseaseIncludeAdapter.mList = diseaseIncludeList;
                diseaseIncludeAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 更新时间面板
     */
    private void updateTimeView(){
        // timeList never gets a new object, so this call only redraws the highlight for the stored
        // day index.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeAdapter.mList = timeList;
                timeAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onBackPressed(){
        // The keyboard is hidden first. When the screen is embedded, the parent activity handles
        // the back press.
        ToolsUtil.hideInput(this.thisActivity);
        if (getParent() != null){
            getParent().onBackPressed();
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Returns the chosen doctor to this activity's caller as the "doctor" extra with RESULT_OK,
     * then closes.
     */
    private void pageTurn(DoctorInfo doctor){
        ToolsUtil.hideInput(thisActivity);
        Intent intent = new Intent();
        intent.putExtra("doctor", doctor);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the activity is torn down, whether or not a
        // search is still running.
        if(dialog != null){
            dialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Province cells show only the name. The grid draws no selection highlight.
     */
    private class MyProvinceAdapter extends BaseAdapter {
        private ArrayList<String> mList = new ArrayList<String>();
        private Context mContext;
        public MyProvinceAdapter(Context context,ArrayList<String> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_right_list_item, null);
            }
            TextView provinceTv = (TextView)convertView.findViewById(R.id.find_doctor_name_tv);
            provinceTv.setText(item);
            return convertView;
        }
    }

    /**
     * Adapter for the city column. The highlight is recomputed on every getView call from the
     * stored city name, so updateCityView only needs to call notifyDataSetChanged after a
     * selection changes.
     */
    private class MyCityAdapter extends BaseAdapter {
        private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
        private Context mContext;
        public MyCityAdapter(Context context,ArrayList<Parcelable> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityBean item = (CityBean)mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_left_list_item, null);
            }
            TextView titleTv = (TextView)convertView.findViewById(R.id.find_doctor_name_tv);
            ImageView statusIv = (ImageView)convertView.findViewById(R.id.find_doctor_status_iv);
            titleTv.setText(item.city);
            // The stored city is compared by name. A match gets the status icon and the touched
            // background; any other row gets the selector, and its icon stays INVISIBLE, which
            // keeps the row widths aligned.
            String selectCity = sdl.getStringValue("KEY_SELECT_CITY", "");
            if(selectCity.equals(item.city)){
                statusIv.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.color.item_normal_touch);
            }else{
                statusIv.setVisibility(View.INVISIBLE);
                convertView.setBackgroundResource(R.drawable.item_normal_selector);
            }
            return convertView;
        }
    }
    /**
     * Adapter for the hospital column, reusing the shared one-text-view row layout.
     */
    private class MyHospitolAdapter extends BaseAdapter {
        private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
        private Context mContext;
        public MyHospitolAdapter(Context context,ArrayList<Parcelable> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HospitolBean item = (HospitolBean)mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_right_list_item, null);
            }
            TextView titleTv = (TextView)convertView.findViewById(R.id.find_doctor_name_tv);
            titleTv.setText(item.name);
            // The row whose name equals the stored hospital name gets the touched background, and
            // all other rows get the normal selector.
            String selectHospitol = sdl.getStringValue("KEY_SELECT_HOSPITOL", "");
            if(selectHospitol.equals(item.name)){
                convertView.setBackgroundResource(R.color.item_normal_touch);
            }else{
                convertView.setBackgroundResource(R.drawable.item_normal_selector);
            }
            return convertView;
        }
    }
    /**
     * Adapter for the fixed department list.
     */
    private class MyDepartmentAdapter extends BaseAdapter {
        private ArrayList<String> mList = new ArrayList<String>();
        private Context mContext;
        public MyDepartmentAdapter(Context context,ArrayList<String> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_department_list_item, null);
            }
            TextView titleTv = (TextView)convertView.findViewById(R.id.find_doctor_department_name_tv);
            ImageView statusIv = (ImageView)convertView.findViewById(R.id.find_doctor_department_status_iv);
            titleTv.setText(item);
            // The stored department gets the selected icon, the touched background and the title
            // color. Every other row gets the arrow icon, the selector and gray text.
            String selectDepartment = sdl.getStringValue("KEY_SELECT_DEPARTMENT", "");
            if(selectDepartment.equals(item)){
                statusIv.setBackgroundResource(R.drawable.icon_select_2);
                convertView.setBackgroundResource(R.color.item_normal_touch);
                titleTv.setTextColor(res.getColor(R.color.font_title));
            }else{
                statusIv.setBackgroundResource(R.drawable.icon_right);
                convertView.setBackgroundResource(R.drawable.item_normal_selector);
                titleTv.setTextColor(res.getColor(R.color.font_gray));
            }
            return convertView;
        }
    }
    /**
     * Adapter for the disease categories. A row is highlighted when its category equals
     * KEY_SELECT_DISEASE.
     */
    private class MyDiseaseAdapter extends BaseAdapter {
        private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
        private Context mContext;
        public MyDiseaseAdapter(Context context,ArrayList<Parcelable> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiseaseBean item = (DiseaseBean)mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_left_list_item, null);
            }
            TextView titleTv = (TextView)convertView.findViewById(R.id.find_doctor_name_tv);
            ImageView statusIv = (ImageView)convertView.findViewById(R.id.find_doctor_status_iv);
            titleTv.setText(item.category);
            String selectDisease = sdl.getStringValue("KEY_SELECT_DISEASE", "");
            if(selectDisease.equals(item.category)){
                statusIv.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.color.item_normal_touch);
            }else{
                statusIv.setVisibility(View.INVISIBLE);
                convertView.setBackgroundResource(R.drawable.item_normal_selector);
            }
            return convertView;
        }
    }
    private class MyDiseaseIncludeAdapter extends BaseAdapter {
        private ArrayList<String> mList = new ArrayList<String>();
        private Context mContext;
        public MyDiseaseIncludeAdapter(Context context,ArrayList<String> list){
            this.mContext = context;
            // A null list is replaced by an empty one, so getCount can always call size. Later
            // assignments through updateDiseaseIncludeView bypass this check.
            mList = list == null ? new ArrayList<String>() : list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_right_list_item, null);
            }
            TextView titleTv = (TextView)convertView.findViewById(R.id.find_doctor_name_tv);
            titleTv.setText(item);
            // The highlight compares by text, so when two categories share a sub-item name the row
            // is highlighted under both.
            String selectIncludeDisease = sdl.getStringValue("KEY_SELECT_DISEASE_INCLUDE", "");
            if(selectIncludeDisease.equals(item)){
                convertView.setBackgroundResource(R.color.item_normal_touch);
            }else{
                convertView.setBackgroundResource(R.drawable.item_normal_selector);
            }
            return convertView;
        }
    }
    /**
     * Adapter for the seven day labels, highlighted by position rather than by text.
     */
    private class MyTimeAdapter extends BaseAdapter {
        private ArrayList<String> mList = new ArrayList<String>();
        private Context mContext;
        public MyTimeAdapter(Context context,ArrayList<String> list){
            this.mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = mList.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_doctor_department_list_item, null);
            }
            TextView titleTv = (TextView)convertView.findViewById(R.id.find_doctor_department_name_tv);
            ImageView statusIv = (ImageView)convertView.findViewById(R.id.find_doctor_department_status_iv);
            titleTv.setText(item);
            // Compared with the adapter position, which has no header offset. The click handler
            // stores position-1, so the same row matches; for example, a stored "0" highlights the
            // first label.
            String weekday = sdl.getStringValue("KEY_SELECT_TIME", "");
            if(weekday.equals(position+"")){
                statusIv.setBackgroundResource(R.drawable.icon_select_2);
                convertView.setBackgroundResource(R.color.item_normal_touch);
                titleTv.setTextColor(res.getColor(R.color.font_title));
            }else{
                statusIv.setBackgroundResource(R.drawable.icon_right);
                convertView.setBackgroundResource(R.drawable.item_normal_selector);
                titleTv.setTextColor(res.getColor(R.color.font_gray));
            }
            return convertView;
        }
    }
    /**
     * Colors the three filter tabs: 0 highlights the department tab, 1 the disease tab and 2 the
     * time tab. Any other value, such as the -1 used when a picker closes, turns all three gray.
     */
    private void showTabType(int type) {
        if (type == 0) {
            keshiTv.setTextColor(this.res.getColor(R.color.font_title));
            jibingTv.setTextColor(this.res.getColor(R.color.font_gray));
            timeTv.setTextColor(this.res.getColor(R.color.font_gray));
        } else if (type == 1) {
            keshiTv.setTextColor(this.res.getColor(R.color.font_gray));
            jibingTv.setTextColor(this.res.getColor(R.color.font_title));
            timeTv.setTextColor(this.res.getColor(R.color.font_gray));
        }  else if (type == 2) {
            keshiTv.setTextColor(this.res.getColor(R.color.font_gray));
            jibingTv.setTextColor(this.res.getColor(R.color.font_gray));
            timeTv.setTextColor(this.res.getColor(R.color.font_title));
        } else {
            keshiTv.setTextColor(this.res.getColor(R.color.font_gray));
            jibingTv.setTextColor(this.res.getColor(R.color.font_gray));
            timeTv.setTextColor(this.res.getColor(R.color.font_gray));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 0 is handled; every other result is ignored.
        if(resultCode == RESULT_OK ){
            switch(requestCode){
        case 0://选择回调
            DoctorInfo doctor = null;
            if(data != null){
                if(data.hasExtra("doctor")){
                    doctor = data.getParcelableExtra("doctor");
                }
            }
            // A returned doctor is passed on to this screen's own caller through pageTurn. Without
            // one, the screen is closed through onBackPressed.
            if(doctor != null){
                pageTurn(doctor);
            }else {
                onBackPressed();
            }
            break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.find_doctor_city_tv:
                // The province label toggles the province grid. Closing it returns to the default
                // layout with no tab highlighted.
                if(provinceView.getVisibility() == View.VISIBLE){
                    provinceView.setVisibility(View.GONE);
                    belowSearchView.setVisibility(View.VISIBLE);
                    this.resetView();
                    provinceGv.setVisibility(View.GONE);
                    showTabType(-1);
                }else{
                    // Reloads the cached province names into a new list object. The grid keeps
                    // showing the old list until getProvinceArea's response rebinds the adapter.
                    provinceList = ToolsUtil.loadStringCachedDataList(CacheService.Crc64Long("KEY_FIND_DOCTOR_PROVINCE_LIST"));
                    if(provinceList == null){
                        provinceList = new ArrayList<String>();
                    }
                    provinceView.setVisibility(View.VISIBLE);
                    provinceGv.setVisibility(View.VISIBLE);
                    // The grid replaces the search bar area while the doctor list stays visible
                    // beneath it.
                    belowSearchView.setVisibility(View.GONE);
                    cityHospitolView.setVisibility(View.GONE);
                    doctorView.setVisibility(View.VISIBLE);
                    diseaseView.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    departmentView.setVisibility(View.GONE);
                    // Province names are refetched every time the grid opens.
                    getProvinceArea();
                    showTabType(-1);
                }
                break;
            case R.id.find_doctor_delete_btn:
                // Clearing the text also hides the search and clear buttons, through the
                // TextWatcher.
                this.searchKeyEt.setText("");
                ToolsUtil.hideInput(this.thisActivity);
                break;
            case R.id.find_doctor_search_btn:
                searchDoctorsByConf();
                break;
            case R.id.find_doctor_search_keshi_tv:
                // Each tab opens its panel when that panel is hidden, hiding the doctor list and
                // the other panels. Tapping the same tab again returns to the default layout.
                if(departmentView.getVisibility() == View.GONE){
                    showTabType(0);//设置tab
                    keshiTv.setTextColor(res.getColor(R.color.font_title));
                    provinceView.setVisibility(View.GONE);
                    cityHospitolView.setVisibility(View.GONE);
                    belowSearchView.setVisibility(View.VISIBLE);
                    doctorView.setVisibility(View.GONE);
                    diseaseView.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    departmentView.setVisibility(View.VISIBLE);
                    updateDepartmentView();
                }else{
                    showTabType(-1);//设置tab
                    keshiTv.setTextColor(res.getColor(R.color.font_gray));
                    this.resetView();
                }
                break;
            case R.id.find_doctor_search_jibing_tv:
                if(diseaseView.getVisibility() == View.GONE){
                    showTabType(1);//设置tab
                    provinceView.setVisibility(View.GONE);
                    cityHospitolView.setVisibility(View.GONE);
                    belowSearchView.setVisibility(View.VISIBLE);
                    doctorView.setVisibility(View.GONE);
                    diseaseView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    departmentView.setVisibility(View.GONE);
                    // Redraws from the current categories at once, then refetches them. The
                    // response redraws the categories again.
                    updateDiseaseView();
                    getDisease();
                }else{
                    showTabType(-1);//设置tab
                    this.resetView();
                }
                break;
            case R.id.find_doctor_search_time_tv:
                if(timeView.getVisibility() == View.GONE){
                    showTabType(2);//设置tab
                    provinceView.setVisibility(View.GONE);
                    cityHospitolView.setVisibility(View.GONE);
                    belowSearchView.setVisibility(View.VISIBLE);
                    doctorView.setVisibility(View.GONE);
                    diseaseView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                    departmentView.setVisibility(View.GONE);
                    // The day labels are built once in initView, so opening this tab only redraws
                    // the highlight.
                    updateTimeView();
                }else{
                    showTabType(-1);//设置tab
                    this.resetView();
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }


}
