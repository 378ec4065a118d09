/*
 * A fragment that shows a pull-to-refresh list of vaccine courses loaded from the server and opens
 * a web detail page when one is tapped. Creating the view starts a refresh, whose listener calls
 * getVaccineCourse; the response sets the static prefix_url, fills topList from "first" and
 * bottomList from "rs", and updateView redraws the list. MagazineAdapter draws every row from
 * bottomList, except that row 0 becomes an image slideshow built from topList whenever topList
 * holds entries. The slideshow's pager, dot array, title view and slide views are fragment fields
 * that are rebuilt each time row 0 is drawn and then read by the page listener. Row taps and slide
 * taps both open WebTurnViewActivity with prefix_url followed by the course id.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.SlideImageLayout;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.acerdoctor.vo.VaccineCourse;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class VaccineImmuneClassFragment extends Fragment implements View.OnClickListener{
    private Activity thisActivity;
    private PullToRefreshListView listView;
    private MagazineAdapter adapter;
    private int imgW;
    private int imgH;
    private UserInfo userInfo;
    /**
     * Holds the single featured course from the response's "first" entry; the adapter checks
     * whether it is empty to choose how row 0 is drawn.
     */
    private ArrayList<Parcelable> topList=new ArrayList<Parcelable>();
    /**
     * The same list object is passed to the adapter, so refilling it in place changes what the
     * adapter shows.
     */
    private ArrayList<Parcelable> bottomList=new ArrayList<Parcelable>();

    private ArrayList<View> mImagePageViewList = null;
    private ViewPager mViewPager = null;
    private ViewGroup mImageCircleView = null;
    private ImageView[] mImageCircleViews = null;
    private TextView mSlideTitle = null;
    private SlideImageLayout mSlideLayout = null;
    /**
     * Static, so the latest server prefix is shared by every instance of this fragment and by both
     * click paths; until the first response arrives it is empty.
     */
    public  static String prefix_url="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.vaccine_immune_class, container,false);
        thisActivity=getActivity();


        // Only the screen height is used below, as the base for the slideshow height.
        imgW= ToolsUtil.getMetrics(thisActivity).widthPixels;
        imgH= ToolsUtil.getMetrics(thisActivity).heightPixels;

        listView=(PullToRefreshListView) view.findViewById(R.id.vaccine_immune_class_list);
        adapter=new MagazineAdapter(thisActivity, bottomList);
        listView.setAdapter(adapter);
        // Only pulling down from the top triggers a refresh, which reloads the whole list; there
        // is no paging at the bottom.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getVaccineCourse();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click position is shifted down by one before indexing bottomList, so a click
                // at position 1 reads bottomList.get(0).
                VaccineCourse item = (VaccineCourse) bottomList.get(position - 1);

                Intent webIntent=new Intent(thisActivity,WebTurnViewActivity.class);
                webIntent.putExtra("title", "详情");
                webIntent.putExtra("url",prefix_url+ item.id);
                startActivity(webIntent);
            }
        });

        // Starts a refresh as soon as the view is built, which runs the listener above and so
        // loads the first data.
        listView.doPullRefreshing();
        return view;
    }

    private void updateView(){
        // The adapter was created with this same list, so this assignment keeps the two pointing
        // at one object before the list is redrawn.
        adapter.mList = bottomList;

        adapter.notifyDataSetChanged();
    }
    private void getVaccineCourse(){
        ParamMap params=new ParamMap();

        // The request sends only the user id of the stored user.
        params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
        new CommAsyncTask(getActivity(), "vaccineCourse", new RemoteAsyncTask.TaskFinishedListener() {
            @Override
            public void onFinished(ParamMap param) {
                // Ends the pull animation first, so the header is dismissed whether or not the
                // response carries data.
                listView.onRefreshComplete();
                // A null response leaves both lists and prefix_url unchanged, and the list is not
                // redrawn.
                if(param!=null){
                    prefix_url=param.getString("url", "");
                    // Each list is cleared only when its key is present, so a response without
                    // "first" or without "rs" keeps the earlier contents of that list.
                    ParamMap firstPM=(ParamMap)param.get("first");
                    if(firstPM!=null){
                        topList.clear();
                        VaccineCourse firstVaccineCourse=new VaccineCourse();
                        firstVaccineCourse.loadFromServerData(firstPM);
                        topList.add(firstVaccineCourse);
                    }
                    // "rs" is read as an array of maps, each of which is turned into one
                    // VaccineCourse in server order.
                    Object[] rs=(Object[])param.get("rs");
                    if(rs!=null){
                        bottomList.clear();
                        for(int i=0;i<rs.length;i++){
                            ParamMap pm=(ParamMap)rs[i];
                            VaccineCourse tmp=new VaccineCourse();
                            tmp.loadFromServerData(pm);
                            bottomList.add(tmp);
                        }
                    }
                    // Runs only when a response arrived, after both lists have been rebuilt.
                    updateView();
                }
            }

            @Override
            public void onError(String error) {
                listView.onRefreshComplete();
                Toast.makeText(thisActivity, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onPre() {


                return true;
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
     * Builds a fresh row view on every call and never reuses convertView; row 0 gets special
     * treatment, and the pager and page listener it attaches are the nested classes below.
     */
    private class MagazineAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Replaced in the constructor by the caller's list, so this initial empty list is never
         * read.
         */
        private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

        public MagazineAdapter(Context context,ArrayList<Parcelable> list) {
            mContext = context;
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
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // The title is cleaned in place on the stored object, so the stripped text also
            // remains in bottomList after drawing.
            VaccineCourse item = (VaccineCourse) mList.get(position);
            if(item.title!=null){
                item.title=replaceString(item.title);
            }

            View convertViews = null;
            // When topList is empty, row 0 is drawn like any other row; otherwise it shows the
            // slideshow and the content of bottomList's first entry does not appear.
            if (position == 0) {
                if(topList.size()==0){
                    convertViews = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_class_list_item,null);

                    convertViews.setBackgroundResource(R.drawable.item_normal_selector);
                    ImageView img=(ImageView)convertViews.findViewById(R.id.magazine_catalog_img);
                    TextView title=(TextView)convertViews.findViewById(R.id.magazine_catalog_title);
                    TextView desc=(TextView)convertViews.findViewById(R.id.magazine_catalog_desc);
                    // Assumes desc and title are non-null; only title is checked before cleaning
                    // above.
                    desc.setText(item.desc.trim());
                    if (item.resId != null && item.resId.length() != 0) {
                        int res_w=ToolsUtil.dip2px(mContext,60);
                        ImageOptions imageOptions=new ImageOptions.Builder().setIgnoreGif(false).setSize(res_w,res_w).build();
                        x.image().bind(img, item.resId,imageOptions);
                        img.setVisibility(View.VISIBLE);
                    }
                    title.setText(item.title.trim());

                    return convertViews;
                }


                // Each draw of row 0 replaces the slideshow fields with new objects, so the page
                // listener always works on the latest header.
                convertViews = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_class_first_item,null);
                mImagePageViewList = new ArrayList<View>();
                if (mViewPager != null) mViewPager = null;
                mViewPager = (ViewPager)convertViews.findViewById(R.id.image_slide_page);
                // The pager takes a third of the screen height, for example 640 px on a 1920 px
                // tall screen, with full width.
                mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,imgH/3));
                int len = topList.size();

                // topList cannot be empty at this point because that case returned above, so the
                // dot array is always created with len entries.
                if (len > 0) {
                    if (mImageCircleViews != null) mImageCircleViews = null;
                    mImageCircleViews = new ImageView[len];
                }

                if (mImageCircleView != null) mImageCircleView = null;
                mImageCircleView = (ViewGroup)convertViews.findViewById(R.id.layout_circle_images);
                // Clears any dots left over before one dot is added per featured course in the
                // loop below.
                mImageCircleView.removeAllViews();

                if (mSlideLayout != null) mSlideLayout = null;
                mSlideLayout = new SlideImageLayout(mContext,topList);
                mSlideLayout.setCircleImageLayout(len);
                View view = null;
                for (int i = 0; i < len; i ++) {
                    VaccineCourse vc = (VaccineCourse)topList.get(i);

                    // Each slide gets its own click listener, which reads the course from the
                    // tapped view's tag.
                    view = mSlideLayout.getSlideImageLayout(vc, new ImageOnClickListener());
                    mImagePageViewList.add(view);
                    mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
                    mImageCircleView.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
                }

                // With a single featured course the dot row is hidden; with two or more it is
                // shown.
                if (len <= 1) {
                    mImageCircleView.setVisibility(View.GONE);
                } else {
                    mImageCircleView.setVisibility(View.VISIBLE);
                }

                // The title under the pager starts as the first course's title, matching the page
                // the pager shows first.
                VaccineCourse vc = (VaccineCourse)topList.get(0);
                mSlideTitle = (TextView)convertViews.findViewById(R.id.magazine_catalog_title);
                mSlideTitle.setText(vc.title.trim());

                mViewPager.setAdapter(new SlideImageAdapter());
                mViewPager.setOnPageChangeListener(new ImagePageChangeListener());

            } else {
                convertViews = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_class_list_item,null);

                convertViews.setBackgroundResource(R.drawable.item_normal_selector);
                ImageView img=(ImageView)convertViews.findViewById(R.id.magazine_catalog_img);
                TextView title=(TextView)convertViews.findViewById(R.id.magazine_catalog_title);
                TextView desc=(TextView)convertViews.findViewById(R.id.magazine_catalog_desc);
                desc.setText(item.desc.trim());
                // An image is loaded only when resId is non-empty, at a square size from
                // dip2px(60); rows without one keep the layout's default image visibility.
                if (item.resId != null && item.resId.length() != 0) {
                    int res_w=ToolsUtil.dip2px(mContext,60);
                    ImageOptions imageOptions=new ImageOptions.Builder().setIgnoreGif(false).setSize(res_w,res_w).build();
                    x
                            .image().bind(img, item.resId,imageOptions);
                    img.setVisibility(View.VISIBLE);
                }
                title.setText(item.title.trim());

            }



            return convertViews;
        }
        /**
         * Removes "<p>", "<p/>", newlines, carriage returns and tabs, so "<p>Flu\tshot\n" becomes
         * "Flushot"; other tags stay as they are.
         */
        private String replaceString(String src){
            String tmp=src.replace("<p>","");
            tmp=tmp.replace("<p/>","");
            tmp=tmp.replace("\n","");
            tmp=tmp.replace("\r","");
            tmp=tmp.replace("\t","");
            return tmp;
        }

        /**
         * Tapping a slide opens the same detail page as a row tap, using the course stored as that
         * view's tag.
         */
        private class ImageOnClickListener implements View.OnClickListener{

            @Override
            public void onClick(View view) {
                VaccineCourse item = (VaccineCourse)view.getTag();

                Intent webIntent=new Intent(thisActivity,WebTurnViewActivity.class);
                webIntent.putExtra("title", "详情");
                webIntent.putExtra("url",prefix_url+ item.id);
                startActivity(webIntent);
            }
        }

        private class ImagePageChangeListener implements ViewPager.OnPageChangeListener{

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                VaccineCourse vc = (VaccineCourse)topList.get(pos);
                if(vc.title!=null){
                    vc.title=replaceString(vc.title);
                }
                mSlideLayout.setPageIndex(pos);
                mSlideTitle.setText(vc.title);
                // The selected dot is set on every pass and all others are cleared, so with three
                // dots and pos 1 only dot 1 shows as selected.
                for (int i = 0; i < mImageCircleViews.length; i ++) {
                    mImageCircleViews[pos].setBackgroundResource(R.drawable.dot_selected);
                    if (pos != i) {
                        mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
                    }
                }
            }

        }

        /**
         * Serves the prebuilt slide views held in mImagePageViewList, using each view itself as
         * the page key.
         */
        private class SlideImageAdapter extends PagerAdapter {
            @Override
            public int getCount() {
                return mImagePageViewList.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
                ((ViewPager) arg0).removeView(mImagePageViewList.get(arg1));
            }

            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {

            }

            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void startUpdate(View container) {

            }

            @Override
            public void finishUpdate(View arg0) {

            }

            /**
             * Adds the prebuilt view for this index to the pager and returns it, so
             * isViewFromObject matches it by identity; destroyItem removes the same view.
             */
            @Override
            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager) arg0).addView(mImagePageViewList.get(arg1));
                return mImagePageViewList.get(arg1);
            }

        }
    }
    /**
     * Same page handling as the adapter's nested listener, except that it trims the title instead
     * of stripping markup and stores nothing back into the course.
     */
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            VaccineCourse vc = (VaccineCourse)topList.get(pos);
            mSlideLayout.setPageIndex(pos);
            mSlideTitle.setText(vc.title.trim());
            for (int i = 0; i < mImageCircleViews.length; i ++) {
                mImageCircleViews[pos].setBackgroundResource(R.drawable.dot_selected);
                if (pos != i) {
                    mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
                }
            }
        }

    }

    /**
     * Serves the same slide views held in mImagePageViewList, keyed by identity like the nested
     * pager adapter.
     */
    private class SlideImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImagePageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mImagePageViewList.get(arg1));
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mImagePageViewList.get(arg1));
            return mImagePageViewList.get(arg1);
        }

    }
}
