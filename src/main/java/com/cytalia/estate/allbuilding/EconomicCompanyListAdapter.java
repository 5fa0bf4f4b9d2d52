/*
 * Backs the firm picker list with single-choice state. The activity first supplies the list
 * through setInfo. It then reports taps through setSelectedPosition and reads the choice back
 * through getFirm. Every selection change redraws all visible rows, so getView shows the filled
 * radio image only on the selected row.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.Firm;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Single-choice firm list. selectedPosition is -1 while no row is selected.
 */
public class EconomicCompanyListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private int selectedPosition = -1;
    /**
     * Stays null until setInfo; getCount reports 0 in that case.
     */
    List<Firm> listInfo;


    public EconomicCompanyListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public Firm getFirm(){
        if(selectedPosition != -1){
            // Replacing the list through setInfo clears selectedPosition, so it
            // never points into a new list.
            return listInfo.get(selectedPosition);
        }
        return null;
    }

    /**
     * Takes any int without a range check; the activity passes the tapped row position.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        // A full redraw is needed so the previously selected row switches back to the empty radio
        // image.
        notifyDataSetChanged();
    }

    public void setInfo(List<Firm> listInfo){
        this.listInfo = listInfo;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listInfo == null?0:listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.economic_company_item, null);
            holder = new ViewHolder();
            holder.btn = (ImageView) convertView.findViewById(R.id.economic_company_item_btn);
            holder.logo = (ImageView) convertView.findViewById(R.id.economic_company_item_logo);
            holder.city = (TextView) convertView.findViewById(R.id.economic_company_item_text_city);
            holder.name = (TextView) convertView.findViewById(R.id.economic_company_item_text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A logo value of "null" or "" shows the bundled logo directly. Otherwise the path is
        // loaded from a fixed host prefix, and the options fall back to the same logo when the URI
        // is empty or the load fails.
        if(!listInfo.get(position).firmLogo.equals("null")
                && !listInfo.get(position).firmLogo.equals("")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.logo)
                    .showImageOnFail(R.drawable.logo)
                    .build();
            ImageLoader.getInstance().displayImage("http://www.realty.example"
                    + listInfo.get(position).firmLogo, holder.logo, options);
        } else {
            holder.logo.setImageResource(R.drawable.logo);
        }

        // radio indicator for the selected row
        if(selectedPosition == position){
            holder.btn.setImageResource(R.drawable.btn_radio_1);
        } else {
            // Both branches set an image, because a recycled row may still show the selected image
            // from an earlier position.
            holder.btn.setImageResource(R.drawable.btn_radio_2);
        }

        // Name and city are shown as parsed, with no removal of "null" text.
        holder.name.setText(listInfo.get(position).firmName);
        holder.city.setText(listInfo.get(position).firmCity);

        return convertView;
    }

    static class ViewHolder {
        ImageView btn;
        ImageView logo;
        TextView name;
        TextView city;
    }
}
