/*
 * Feeds a ListView with one row per ActivityDetails, picking among three row layouts by activity
 * type and showing a title on the first row of a group. getItemViewType turns the activity type
 * and the previous row's type into one of seven view types. getView inflates by that type only
 * when no recycled row is given, then on every call binds name, begin time and joiner count and
 * sets alternating backgrounds. getListener builds a click listener that opens DetailsActivity for
 * an activity id.
 */
package com.zenmedor.yaodazi.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.DetailsActivity;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;

import java.util.ArrayList;

/**
 * 名称：MyActivityListAdapter.java
 * 描述：定义活动列表适配器
 */
public class MyActivityListAdapter extends BaseAdapter {
    private ArrayList<ActivityDetails> activityList;
    private Activity context;
    /**
     * View type numbers 0 to 6; getViewTypeCount must stay above the largest, and each is a
     * constant usable as a case label in getView.
     */
    private final int underway=0;
    private final int twodays=1;
    private final int defaultType=2;
    private final int firstunderway=3;
    private final int firstTwoDays=6;
    private final int firstAfter=4;
    private final int firstPassed=5;
    public MyActivityListAdapter(Activity context,
                                 ArrayList<ActivityDetails> activityList) {
        super();
        this.activityList = activityList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public ActivityDetails getItem(int position) {
        return activityList.get(position);
    }

    /**
     * The position serves as the id, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Activity types 1 to 4 map to row layouts. Type 1 gets a header variant only at position 0.
     * Types 2, 3 and 4 also get one on the first row after a different type. For example, types
     * [1,1,3,3,4] give view types 3,0,4,2,5.
     */
    @Override
    public int getItemViewType(int position) {
        ActivityDetails ad=activityList.get(position);
        switch (ad.getActivityType()) {
            case 1:
                if(position==0){
                    return firstunderway;
                }else {
                    return underway;
                }
            case 2:
                if(position==0||activityList.get(position-1).getActivityType()!=2){
                    return firstTwoDays;
                }else {
                    return twodays;
                }
            case 3:
                if (position==0){
                    return firstAfter;
                }else if(position>0){
                    ActivityDetails adt2 =  activityList.get(position - 1);
                    if(adt2.getActivityType()!=3){
                        return  firstAfter;
                    }else {
                        return  defaultType;
                    }
                }
                return defaultType;
            case 4:
                if (position==0){
                    return firstPassed;
                }else if(position>0){
                    ActivityDetails adt2 =  activityList.get(position - 1);
                    if(adt2.getActivityType()!=4){
                        return  firstPassed;
                    }else {
                        return  defaultType;
                    }
                }
              return defaultType;
            default:return defaultType;
        }
    }

    /**
     * ListView requires every getItemViewType result to be below this count, and 7 covers 0 to 6.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 显示该类型
        final ActivityDetails act = getItem(position);
        int activityType=getItemViewType(position);
        // Inflation and holder setup run only for a new row. A recycled convertView comes from the
        // same view type, so its layout and visible title already match.
        if (convertView == null) {
            LayoutInflater myinfater = LayoutInflater.from(context);
            // Header types reuse their plain type's layout and only reveal a title: title1_tx for
            // firstAfter, title_tx for firstunderway and firstTwoDays, and title2_tx for
            // firstPassed.
            switch (activityType){
                case defaultType:
                    convertView = myinfater.inflate(R.layout.activitylist_item, null);
                    break;
                case underway:
                    convertView = myinfater.inflate(R.layout.activityitem_for_underway, null);
                    break;
                case twodays:
                    convertView = myinfater.inflate(R.layout.activityitem_for_twodays, null);
                    break;
                case firstAfter:
                    convertView = myinfater.inflate(R.layout.activitylist_item, null);
                    TextView twodaystitleTx=(TextView) convertView.findViewById(R.activityItem.title1_tx);
                    twodaystitleTx.setVisibility(View.VISIBLE);
                    // Even an empty listener makes the title clickable, so a tap on it is taken by
                    // the title and not by the row.
                    twodaystitleTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case firstunderway:
                    convertView = myinfater.inflate(R.layout.activityitem_for_underway, null);
                    TextView underwaytitleTx=(TextView) convertView.findViewById(R.activityItem.title_tx);
                    underwaytitleTx.setVisibility(View.VISIBLE);
                    underwaytitleTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case firstPassed:
                    convertView = myinfater.inflate(R.layout.activitylist_item, null);
                    TextView passedtitleTx=(TextView) convertView.findViewById(R.activityItem.title2_tx);
                    passedtitleTx.setVisibility(View.VISIBLE);
                    passedtitleTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case firstTwoDays:
                    convertView = myinfater.inflate(R.layout.activityitem_for_twodays, null);
                    TextView underwaytitleTx2=(TextView) convertView.findViewById(R.activityItem.title_tx);
                    underwaytitleTx2.setVisibility(View.VISIBLE);
                    underwaytitleTx2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
            }
            // findViewById gives null when the inflated layout has no typeLy, which the null
            // checks here and below allow for; its width is set once, from getPixbyPercent with
            // 0.25 horizontally.
            LinearLayout typeLy = (LinearLayout) convertView.findViewById(R.activityItem.typeLy);
            if(typeLy!=null){
                typeLy.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.25, context,YaodaziUtil.Horizontal);
            }
            TextView activityNameTx = (TextView) convertView.findViewById(R.activityItem.activityName_tx);
            TextView beginTimeTx = (TextView) convertView.findViewById(R.activityItem.begintime_tx);
            TextView joinerNumTx = (TextView) convertView.findViewById(R.activityItem.joinnerNumber_tx);
            ItemViewHolder itemHolder = new ItemViewHolder();
            itemHolder.typeLy = typeLy;
            itemHolder.activityNameTx = activityNameTx;
            itemHolder.beginTimeTx = beginTimeTx;
            itemHolder.joinerNumTx = joinerNumTx;
            convertView.setTag(itemHolder);
        }
        ItemViewHolder itemHolder = (ItemViewHolder) convertView.getTag();
        // Colours are set on every call because a recycled row may have shown the other parity.
        // Odd positions, such as 3, get a white row with a lighter type bar; even positions get a
        // light grey row with a darker bar.
        if(position%2>0){
            if(itemHolder.typeLy!=null) {
                itemHolder.typeLy.setBackgroundColor(0xFFC8C8C8);
            }
            convertView.setBackgroundColor(0xFFFFFFFF);
        }else{
            if(itemHolder.typeLy!=null) {
                itemHolder.typeLy.setBackgroundColor(0xFFADADAD);
            }
            convertView.setBackgroundColor(0xFFEFEFEF);
        }
        itemHolder.activityNameTx.setText(act.getActivityName());
       itemHolder.beginTimeTx.setText(YaodaziUtil.formatTime(act.getBeginDate())+"");
        int joinerQty = act.getJoinerQty();
        // A zero from getJoinerQty falls back to getJoinnerQty.
        if(joinerQty!=0){
            // Appending an empty string makes the count a String; setText with a bare int would
            // look the number up as a string resource id.
            itemHolder.joinerNumTx.setText(joinerQty+"");
        }else{
            itemHolder.joinerNumTx.setText(act.getJoinnerQty()+"");
        }
        return convertView;
    }

    /**
     * Each call builds a new listener bound to activityId, which DetailsActivity receives as the
     * int extra "activityId".
     */
    public View.OnClickListener getListener(final int activityId) {
        View.OnClickListener activityDetailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("activityId", activityId);
                intent.setClass(context, DetailsActivity.class);
               context.startActivity(intent);
            }};
        return activityDetailsListener;
    }
    /**
     * Keeps the looked-up views in the row's tag, so binding a recycled row skips findViewById.
     */
    class ItemViewHolder {
        LinearLayout typeLy;
        TextView activityNameTx;
        TextView beginTimeTx;
        TextView joinerNumTx;
    }
}
