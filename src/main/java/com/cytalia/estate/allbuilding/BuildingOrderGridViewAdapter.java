/*
 * Adapter that draws each showroom as a grid cell holding a picture, the name, and the province
 * and city. It keeps a reference to the caller's list and caches its size, both when constructed
 * and in setInfo. getView reads items from that list by position. getItem and getItemId return
 * fixed values, so the activity looks items up in its own list instead.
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
import com.cytalia.estate.bean.Reservations;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuildingOrderGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private int count;
    private List<Reservations> reservations = new ArrayList<Reservations>();
    public BuildingOrderGridViewAdapter(Context context,List<Reservations> reservations) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.reservations = reservations;
        // The size is cached here, so rows appended to the shared list later are not counted until
        // setInfo is called again.
        count = reservations.size();
    }

    public void setInfo(List<Reservations> reservations){
        this.reservations = reservations;
        count = reservations.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new cell is inflated only when there is no recycled view. Its child views are cached
        // in a ViewHolder tag, so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.building_order_gridview_item, null);
            holder.image = (ImageView)convertView.findViewById(R.id.building_order_gridview_item_image);
            holder.title = (TextView)convertView.findViewById(R.id.building_order_gridview_item_title);
            holder.address = (TextView)convertView.findViewById(R.id.building_order_gridview_item_address);
            // Image sizing is applied once per inflated cell; recycled cells keep the size they
            // already have.
            Utils.setImageViewSize(holder.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A picture value of "null" or "" shows the bundled house image. Any other value is
        // treated as a path and appended to a fixed host prefix. The else branch also clears the
        // image a recycled cell may still show.
        if(!reservations.get(position).reservePicture.equals("null")
                && !reservations.get(position).reservePicture.equals("")) {
            ImageLoader.getInstance().displayImage("http://www.realty.example"
                    + reservations.get(position).reservePicture, holder.image);
        } else {
            holder.image.setImageResource(R.drawable.images_house);
        }

        // replace removes every "null" substring. For example, province "Sichuan" with city "null"
        // shows "Sichuan" followed by two spaces.
        holder.title.setText(reservations.get(position).reserveName.replace("null",""));
        holder.address.setText(reservations.get(position).buildingProvince.replace("null","")
                        +"  "+reservations.get(position).buildingCity.replace("null",""));

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView address;
    }
}
